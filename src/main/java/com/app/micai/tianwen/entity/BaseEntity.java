/*
 * Fields shared by every reply; Gson fills them by name, and subclasses add their data field.
 */
package com.app.micai.tianwen.entity;

/**
 * The backend's reply envelope: code 0 is success, anything else carries msg.
 */
public class BaseEntity {
    public int code;
    public String msg;
}
