// Test helper: draws a synthetic night-sky photo (Orion and neighbours) as ARGB pixels.
package com.app.micai.tianwen;

/**
 * Has no state beyond the constant star table, so calls with the same arguments always give the
 * same pixels.
 */
public final class StarField {
    /** RA (deg), Dec (deg), V magnitude; bright stars of a 40-degree field around RA 83.8, Dec 0. */
    private static final double[][] STARS = {
        {88.793, 7.407, 0.50}, {78.634, -8.202, 0.13}, {81.283, 6.350, 1.64}, {83.002, -0.299, 2.23},
        {84.053, -1.202, 1.69}, {85.190, -1.943, 1.77}, {86.939, -9.670, 2.06}, {83.784, 9.934, 3.39},
        {83.858, -5.910, 2.77}, {81.119, -2.397, 3.36}, {72.460, 6.961, 3.19}, {72.802, 5.605, 3.69},
        {73.563, 2.441, 3.72}, {72.653, 8.900, 4.35}, {74.093, 13.514, 4.07}, {90.596, 9.648, 4.12},
        {92.985, 14.209, 4.45}, {91.893, 14.768, 4.42}, {84.227, 9.291, 4.09}, {79.402, -6.844, 3.60},
        {84.687, -2.600, 3.80}, 
        {101.322, 12.896, 3.36}, 
        {86.739, -14.822, 3.55}, {89.101, -14.168, 3.71}, {76.962, -5.086, 2.79}, {69.080, -3.352, 3.93},
        {71.376, -3.255, 4.00}, {62.966, -6.838, 4.04}, {77.287, -8.754, 4.27}, {97.204, -7.033, 3.76},
        {93.714, -6.275, 3.98}, {95.942, 4.593, 4.44},
    };

    private StarField() {}

    /** Gnomonic projection around the centre, east left, north up, w pixels per widthDeg. */
    public static int[] draw(int w, int h, double raCenter, double decCenter, double widthDeg) {
        // Brightness is summed in doubles so overlapping stars add up before anything is clipped
        // to 255.
        double[] sky = new double[w * h];
        // scale is pixels per degree. For example, w = 800 and widthDeg = 40 give 20 px per
        // degree.
        double scale = w / widthDeg, a0 = Math.toRadians(raCenter), d0 = Math.toRadians(decCenter);
        for (double[] s : STARS) {
            double a = Math.toRadians(s[0]) - a0, d = Math.toRadians(s[1]);
            // cosc is the cosine of the angle between the star and the centre of the field.
            double cosc = Math.sin(d0) * Math.sin(d) + Math.cos(d0) * Math.cos(d) * Math.cos(a);
            // A star 90° or more from the centre has no gnomonic image, so it is dropped rather
            // than mirrored.
            if (cosc <= 0) continue;
            double xi = Math.cos(d) * Math.sin(a) / cosc;
            double eta = (Math.cos(d0) * Math.sin(d) - Math.sin(d0) * Math.cos(d) * Math.cos(a)) / cosc;
            // Subtracting xi puts east on the left, and subtracting eta puts north up. For
            // example, with centre RA 83.78, Dec -0.015, 800 × 600 and 40°, the star at RA 83.784,
            // Dec 9.934 lands near x 400, y 99.
            double x = w / 2.0 - Math.toDegrees(xi) * scale, y = h / 2.0 - Math.toDegrees(eta) * scale;
            // Brighter stars (smaller V) are wider and taller. For V 0.50, sigma is 2.375 and the
            // peak is about 249. For V 4.45, sigma is about 0.99 and the peak about 97. Any V
            // below about 0.33 hits the 255 cap.
            double sigma = 0.8 + 0.35 * (5 - s[2]), peak = 255 * Math.min(1, 0.3 + 0.15 * (5 - s[2]));
            // The window reaches 4 sigma, so sigma 2.375 gives r = 10. Beyond that the Gaussian is
            // negligible.
            int r = (int) Math.ceil(4 * sigma);
            for (int j = Math.max(0, (int) y - r); j <= Math.min(h - 1, (int) y + r); j++)
                for (int i = Math.max(0, (int) x - r); i <= Math.min(w - 1, (int) x + r); i++) {
                    // Each pixel is sampled at its centre, hence the +0.5.
                    double dx = i + 0.5 - x, dy = j + 0.5 - y;
                    sky[j * w + i] += peak * Math.exp(-(dx * dx + dy * dy) / (2 * sigma * sigma));
                }
        }
        int[] px = new int[w * h];
        // The cast applies before the multiplication. Multiplying by 0x010101 copies the clipped
        // grey level into R, G and B under an opaque alpha, so for example 97 becomes 0xFF616161.
        for (int k = 0; k < px.length; k++) px[k] = 0xFF000000 | (int) Math.min(255, sky[k]) * 0x010101;
        return px;
    }
}
