#!/usr/bin/env python3
"""Puts the AARs on the class path and builds the Android resources (run by Maven in generate-sources).

- Each AAR's classes.jar (and libs/*.jar) is unpacked into target/classes, test-only AARs into
  target/test-classes, so that kotlinc, javac and Surefire see them.
- Debian's aapt builds the app's resource table (with the AARs' resources) into
  target/resources.ap_, and the R classes of the libraries, which javac compiles into
  target/classes. The app's own R.java is committed; res/values/public.xml keeps its ids.
- Robolectric finds the resources through com/android/tools/test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = sys.argv[1]
target = os.path.join(base, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
COMMITTED_R = {'app.evnolin.streamer', 'coil3.core'}


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with zipfile.ZipFile(z.open(name)) as inner:
                    for entry in inner.namelist():
                        if not entry.endswith('/') and not entry.startswith('META-INF/versions/'):
                            inner.extract(entry, dest)


def unpack_res(aar, dest):
    """Returns the AAR's package if it has resources, after patching them for aapt1."""
    with zipfile.ZipFile(aar) as z:
        package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
        names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not names:
            return None
        for n in names:
            folder = n.split('/')[1]
            if re.search(r'-v(\d+)', folder) and int(re.search(r'-v(\d+)', folder).group(1)) >= 30:
                continue
            z.extract(n, dest)
    for xml in glob.glob(os.path.join(dest, 'res', '**', '*.xml'), recursive=True):
        text = open(xml, encoding='utf-8').read()
        patched = re.sub(r'<id name=', '<item type="id" name=', text)
        patched = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', patched)
        if patched != text:
            open(xml, 'w', encoding='utf-8').write(patched)
    return package


def main():
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    main_aars = {os.path.basename(p) for p in glob.glob(os.path.join(target, 'deps/main/*.aar'))}
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, 'deps/test/*.aar'))):
        name = os.path.basename(aar)
        unpack_classes(aar, classes if name in main_aars else test_classes)
        dest = os.path.join(target, 'aar-res', name[:-4])
        shutil.rmtree(dest, ignore_errors=True)
        package = unpack_res(aar, dest)
        if package:
            res_dirs.append(os.path.join(dest, 'res'))
            if package not in COMMITTED_R and package not in packages:
                packages.append(package)

    # The manifest aapt compiles also declares the activity ui-test-manifest brings.
    manifest = open(os.path.join(base, 'src/main/AndroidManifest.xml'), encoding='utf-8').read()
    manifest = manifest.replace('</application>',
        '    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>')
    merged = os.path.join(target, 'AndroidManifest.xml')
    open(merged, 'w', encoding='utf-8').write(manifest)

    gen = os.path.join(target, 'generated-r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-J', gen, '-M', merged,
           '-I', FRAMEWORK, '-S', os.path.join(base, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['--extra-packages', ':'.join(packages), '-F', os.path.join(target, 'resources.ap_')]
    subprocess.run(cmd, check=True)

    sources = [p for p in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True)
               if os.path.relpath(os.path.dirname(p), gen).replace(os.sep, '.') not in COMMITTED_R]
    subprocess.run(['javac', '-nowarn', '--release', '17', '-d', classes] + sources, check=True)

    config = os.path.join(test_classes, 'com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={target}/resources.ap_\n'
                f'android_merged_manifest={merged}\n'
                'android_custom_package=app.evnolin.streamer\n')


main()
