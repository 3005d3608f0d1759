#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, makes R and target/resources.ap_ with aapt,
# and generates the view binding classes from the layouts, as Android's own build does.
set -e
T=target; X=$T/aar-x; R=$T/generated-sources/r
rm -rf $X $R; mkdir -p $X $R $T/classes $T/test-classes
res=(); pkgs=()
for aar in $T/aar/*/*.aar; do
    scope=$(basename $(dirname $aar)); d=$X/$(basename $aar .aar)
    unzip -qo $aar -d $d
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out
    if [ $scope != test ] && [ -d $d/res ]; then
        find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S $d/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${pkgs[*]}") \
    -J $R -F $T/resources.ap_
python3 - <<'PY'
import glob, os, re
out = 'target/generated-sources/r/com/app/micai/tianwen/databinding'
os.makedirs(out, exist_ok=True)
def camel(s, first):
    parts = s.split('_')
    return (parts[0] if not first else parts[0].title()) + ''.join(p[:1].upper() + p[1:] for p in parts[1:])
def qualify(tag):
    return tag if '.' in tag else ('android.view.' if tag in ('View', 'ViewGroup') else 'android.widget.') + tag
for f in sorted(glob.glob('src/main/res/layout/*.xml')):
    name = os.path.basename(f)[:-4]; cls = camel(name, True) + 'Binding'
    xml = re.sub(r'<\?.*?\?>|<!--.*?-->', '', open(f).read(), flags=re.S)
    root = qualify(re.search(r'<([\w.]+)', xml).group(1))
    views = [(qualify(t), i) for t, i in re.findall(r'<([\w.]+)\s[^>]*?android:id="@\+id/(\w+)"', xml)]
    fields = ''.join('    public final %s %s;\n' % (t, camel(i, False)) for t, i in views)
    binds = ''.join('        %s = root.findViewById(R.id.%s);\n' % (camel(i, False), i) for t, i in views)
    open('%s/%s.java' % (out, cls), 'w').write('''package com.app.micai.tianwen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import com.app.micai.tianwen.R;

/** Generated from layout/%s.xml by build/resources.sh. */
public final class %s {
    private final %s rootView;
%s
    private %s(View root) {
        rootView = (%s) root;
%s    }

    public %s getRoot() {
        return rootView;
    }

    public static %s inflate(LayoutInflater inflater) {
        return new %s(inflater.inflate(R.layout.%s, null, false));
    }
}
''' % (name, cls, root, fields, cls, root, binds, root, cls, cls, name))
PY
