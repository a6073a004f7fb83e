#!/usr/bin/env python3
"""Puts AAR classes and resources in front of kotlinc, surefire and Robolectric (run by Maven, generate-sources).

Reads the class paths that maven-dependency-plugin wrote, unzips each AAR once, runs Debian's aapt for R and the
resource APK, and writes the kotlinc argfiles, a pathing jar for surefire and Robolectric's test_config.properties.
"""
import os, re, subprocess, sys, zipfile
from pathlib import Path

BASE = Path(__file__).resolve().parent.parent
TARGET = BASE / 'target'
AARS = TARGET / 'aars'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.dorrotra.streamplayer'


def read_classpath(name):
    text = (TARGET / name).read_text().strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack(aar):
    out = AARS / Path(aar).stem
    if not (out / '.done').exists():
        with zipfile.ZipFile(aar) as z:
            for member in z.namelist():
                if member.startswith('jni/') or member == 'lint.jar' or member.endswith('/'):
                    continue
                z.extract(member, out)
        res = out / 'res'
        if res.exists():
            for xml in res.rglob('*.xml'):
                text = xml.read_text(encoding='utf-8')
                fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
                fixed = re.sub(r'\s+android:lStar="[^"]*"', '', fixed)
                fixed = fixed.replace('<attr name="android:lStar"/>', '')
                if fixed != text:
                    xml.write_text(fixed, encoding='utf-8')
        (out / '.done').touch()
    return out


def jars_of(entries):
    jars = []
    for entry in entries:
        if entry.endswith('.aar'):
            out = unpack(entry)
            jars += [str(p) for p in [out / 'classes.jar'] + sorted((out / 'libs').glob('*.jar')) if p.exists()]
        else:
            jars.append(entry)
    return jars


def package_of(aar_dir):
    manifest = (aar_dir / 'AndroidManifest.xml').read_text(encoding='utf-8')
    return re.search(r'package="([^"]+)"', manifest).group(1)


def merged_manifest(aar_dirs):
    app = (BASE / 'src/main/AndroidManifest.xml').read_text(encoding='utf-8')
    activities = []
    for d in aar_dirs:
        text = (d / 'AndroidManifest.xml').read_text(encoding='utf-8')
        activities += re.findall(r'<activity\b[^<]*?/>|<activity\b.*?</activity>', text, re.S)
    out = TARGET / 'merged' / 'AndroidManifest.xml'
    out.parent.mkdir(parents=True, exist_ok=True)
    out.write_text(app.replace('</application>', '\n'.join(activities) + '\n    </application>'), encoding='utf-8')
    return out


def run_aapt(aar_dirs, manifest):
    r_dir = TARGET / 'generated-sources' / 'r'
    r_dir.mkdir(parents=True, exist_ok=True)
    with_res = [d for d in aar_dirs if (d / 'res').exists() and (d / 'R.txt').exists()]
    packages = sorted({package_of(d) for d in aar_dirs if (d / 'R.txt').exists()} - {APP_PACKAGE})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', str(manifest),
           '-I', FRAMEWORK, '-S', str(BASE / 'src/main/res')]
    for d in with_res:
        cmd += ['-S', str(d / 'res')]
    cmd += ['--extra-packages', ':'.join(packages), '-J', str(r_dir), '-F', str(TARGET / 'resources.ap_')]
    subprocess.run(cmd, check=True)
    core_r = r_dir / 'androidx/core/R.java'
    text = core_r.read_text()
    if 'ColorStateListItem_android_lStar' not in text:
        value = re.search(r'int ColorStateListItem_lStar\s*=\s*(\d+);', text).group(1)
        text = text.replace('public static final int ColorStateListItem_lStar',
                            f'public static final int ColorStateListItem_android_lStar={value};\n'
                            '    public static final int ColorStateListItem_lStar', 1)
        core_r.write_text(text)


def write_args(name, jars):
    (TARGET / name).write_text('-classpath\n"' + os.pathsep.join(jars) + '"\n')


def main():
    main_cp = jars_of(read_classpath('classpath-main.txt'))
    test_entries = read_classpath('classpath-test.txt')
    test_cp = jars_of(test_entries)
    aar_dirs = [unpack(e) for e in test_entries if e.endswith('.aar')]
    write_args('kotlinc-main.args', main_cp)
    write_args('kotlinc-test.args', [str(TARGET / 'classes')] + test_cp)
    manifest = merged_manifest(aar_dirs)
    run_aapt(aar_dirs, manifest)
    aar_jars = [j for j in test_cp if str(AARS) in j]
    with zipfile.ZipFile(TARGET / 'aar-classpath.jar', 'w') as z:
        lines = ['Manifest-Version: 1.0', 'Class-Path: ' + ' '.join(Path(j).as_uri() for j in aar_jars)]
        wrapped = []
        for line in lines:
            while len(line.encode()) > 70:
                wrapped.append(line[:70])
                line = ' ' + line[70:]
            wrapped.append(line)
        z.writestr('META-INF/MANIFEST.MF', '\r\n'.join(wrapped) + '\r\n')
    config = TARGET / 'test-classes/com/android/tools/test_config.properties'
    config.parent.mkdir(parents=True, exist_ok=True)
    config.write_text(f'android_merged_manifest={manifest}\nandroid_resource_apk={TARGET / "resources.ap_"}\n'
                      f'android_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    sys.exit(main())
