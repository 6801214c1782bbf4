#!/usr/bin/env python3
"""Android resource step of the Maven build (generate-sources).

Unpacks each AAR that Maven copied to target/aars/{main,test}: its classes.jar and libs/*.jar go onto the class
path (target/classes, or target/test-classes for test-only AARs), its res/ is patched for aapt v1 (which predates
some of what modern AARs contain). Then aapt links the app's res with all library res against framework-res.apk,
writing R.java for the app, for com.shomvob.app and for every library package, and the resources apk that
Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
Usage: android_resources.py <target dir> <framework-res.apk>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

target, framework = sys.argv[1], sys.argv[2]
root = os.path.dirname(target)
work = os.path.join(target, "aar")


def unzip_jar(data_zip, member, dest):
    tmp = os.path.join(work, "tmp.jar")
    with open(tmp, "wb") as f:
        f.write(data_zip.read(member))
    with zipfile.ZipFile(tmp) as jar:
        for n in jar.namelist():
            if not n.endswith("/") and not n.startswith("META-INF/"):
                jar.extract(n, dest)
    os.remove(tmp)


def patch_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)

    def dedupe(m):
        seen, out = set(), []
        for line in re.split(r'(?=<attr )', m.group(0)):
            name = re.match(r'<attr name="([^"]+)"', line)
            if name and name.group(1) in seen:
                line = re.sub(r'^<attr [^>]*?(/>|>.*?</attr>)', '', line, flags=re.S)
            elif name:
                seen.add(name.group(1))
            out.append(line)
        return "".join(out)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)


def copy_res(src, dest, macros):
    for dirpath, _, files in os.walk(src):
        rel = os.path.relpath(dirpath, src)
        if re.search(r'-v(3\d)\b', rel):
            continue
        os.makedirs(os.path.join(dest, rel), exist_ok=True)
        for name in files:
            path, out = os.path.join(dirpath, name), os.path.join(dest, rel, name)
            if not name.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
            text = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            if rel.startswith("values"):
                text = patch_values(text)
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
            with open(out, "w", encoding="utf-8") as f:
                f.write(text)


def collect_macros(res):
    macros = {}
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()):
                macros[name] = value.strip()
    return macros


def newest(paths):
    return max([os.path.getmtime(p) for top in paths for p in [top] + glob.glob(os.path.join(top, "**"), recursive=True)
                if os.path.exists(p)] or [0])


# Nothing to do when the apk is newer than every input (the classes were unpacked with it).
apk = os.path.join(target, "resources.ap_")
inputs = [os.path.join(root, "src", "main", "res"), os.path.join(root, "src", "main", "assets"),
          os.path.join(root, "src", "main", "AndroidManifest.xml"), os.path.join(target, "aars"), __file__]
if os.path.exists(apk) and os.path.isdir(os.path.join(target, "generated-sources", "r")) \
        and os.path.isdir(os.path.join(target, "classes", "androidx")) and os.path.getmtime(apk) > newest(inputs):
    sys.exit(0)

os.makedirs(work, exist_ok=True)
res_dirs, packages = [], []
for scope, classes in (("main", "classes"), ("test", "test-classes")):
    for aar in sorted(glob.glob(os.path.join(target, "aars", scope, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            for member in names:
                if member == "classes.jar" or (member.startswith("libs/") and member.endswith(".jar")):
                    unzip_jar(z, member, os.path.join(target, classes))
            if scope != "main":
                continue
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            if not any(n.startswith("res/") and not n.endswith("/") for n in names):
                continue
            raw = os.path.join(work, "raw", name)
            shutil.rmtree(raw, ignore_errors=True)
            for member in names:
                if member.startswith("res/") and not member.endswith("/"):
                    z.extract(member, raw)
        res = os.path.join(work, "res", name)
        shutil.rmtree(res, ignore_errors=True)
        copy_res(os.path.join(raw, "res"), res, collect_macros(os.path.join(raw, "res")))
        res_dirs.append(res)

app_res = os.path.join(work, "app-res")
shutil.rmtree(app_res, ignore_errors=True)
copy_res(os.path.join(root, "src", "main", "res"), app_res, {})

# framework-res.apk is API 29: android:lStar (API 31, used by androidx.core) gets a tiny apk of its own.
lstar = os.path.join(work, "lstar")
os.makedirs(os.path.join(lstar, "res", "values"), exist_ok=True)
with open(os.path.join(lstar, "AndroidManifest.xml"), "w") as f:
    f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
with open(os.path.join(lstar, "res", "values", "public.xml"), "w") as f:
    f.write('<resources><attr name="lStar" format="float"/>'
            '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(lstar, "AndroidManifest.xml"),
                "-S", os.path.join(lstar, "res"), "-F", os.path.join(lstar, "lstar.apk")], check=True)

gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "--no-crunch",
       "--max-res-version", "29", "-M", os.path.join(root, "src", "main", "AndroidManifest.xml"),
       "-J", gen, "-F", os.path.join(target, "resources.ap_"), "-S", app_res]
assets = os.path.join(root, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-I", framework, "-I", os.path.join(lstar, "lstar.apk"),
        "--extra-packages", ":".join(["com.shomvob.app"] + sorted(set(packages)))]
result = subprocess.run(cmd, capture_output=True, text=True)
sys.stderr.write("".join(l + "\n" for l in (result.stdout + result.stderr).splitlines() if "ResourceType W" not in l))
sys.exit(result.returncode)
