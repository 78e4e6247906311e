#!/usr/bin/env python3
"""Builds the app's resource APK and the libraries' R classes with Debian's aapt (v1).

Run by Maven (generate-sources) after the AARs are copied to target/aars and target/aars-test.
- Unpacks every AAR: its classes go to target/classes (test AARs to target/test-aar-classes), its res/
  is copied with the three edits aapt v1 needs.
- Pins every resource that src/main/res defines to the id the given R.java files hold, through a
  generated public.xml, so the given R classes stay the app's R.
- Writes R for each library package, and the config through which Robolectric finds the APK.
"""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(os.path.join(os.path.dirname(__file__), ".."))
target = os.path.join(root, "target")
main = os.path.join(root, "src", "main")
res = os.path.join(main, "res")
manifest = os.path.join(main, "AndroidManifest.xml")
framework = "/usr/share/android-framework-res/framework-res.apk"
work = os.path.join(target, "aar-x")
gen_res = os.path.join(target, "res-pinned")
gen_src = os.path.join(target, "generated-sources", "r")
apk = os.path.join(target, "resources.ap_")

for d in (work, gen_res, gen_src):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)


def unzip(path, dest, skip_meta=False):
    with zipfile.ZipFile(path) as z:
        for n in z.namelist():
            if skip_meta and n.startswith("META-INF/"):
                continue
            z.extract(n, dest)


def fix_library_res(src, dest):
    """aapt v1 refuses <id name=.../>, formats on android: attrs in styleables and forward @id refs."""
    shutil.copytree(src, dest)
    for folder, _, files in os.walk(dest):
        kind = os.path.basename(folder)
        for f in files:
            p = os.path.join(folder, f)
            if not f.endswith(".xml"):
                continue
            text = open(p, encoding="utf-8").read()
            if kind.startswith("values"):
                text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', text)
                text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', text)
            elif kind.startswith("layout"):
                text = text.replace('"@id/', '"@+id/')
            open(p, "w", encoding="utf-8").write(text)


test_aars = set(os.listdir(os.path.join(target, "aars-test"))) - set(os.listdir(os.path.join(target, "aars")))
lib_res, packages = [], []
for name in sorted(os.listdir(os.path.join(target, "aars-test"))):
    src = os.path.join(target, "aars-test", name)
    d = os.path.join(work, name[:-4])
    unzip(src, d)
    classes = os.path.join(d, "classes.jar")
    if os.path.exists(classes):
        unzip(classes, os.path.join(target, "test-aar-classes" if name in test_aars else "classes"), True)
    if name in test_aars:
        continue
    if os.path.isdir(os.path.join(d, "res")):
        fixed = os.path.join(d, "res-fixed")
        fix_library_res(os.path.join(d, "res"), fixed)
        lib_res.append(fixed)
    package = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read()).group(1)
    r_txt = os.path.join(d, "R.txt")
    if package != "androidx.recyclerview" and os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
        packages.append(package)

# The resources src/main/res defines, by type and XML name.
defined = {}
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for f in os.listdir(os.path.join(res, folder)):
        p = os.path.join(res, folder, f)
        if kind != "values":
            defined.setdefault(kind, set()).add(f.split(".")[0])
            if kind in ("layout", "menu"):
                for i in re.findall(r'"@\+id/([A-Za-z0-9_]+)"', open(p, encoding="utf-8").read()):
                    defined.setdefault("id", set()).add(i)
            continue
        text = open(p, encoding="utf-8").read()
        for tag, n in re.findall(r'<(string|color|bool|integer|dimen|style|string-array|array|item)\s+name="([^"]+)"', text):
            defined.setdefault({"string-array": "array"}.get(tag, tag), set()).add(n)
        for n in re.findall(r'<item\s+type="id"\s+name="([^"]+)"', text):
            defined.setdefault("id", set()).add(n)

# public.xml: every defined resource at the id the given R.java gives it. Ids that only a layout's
# @+id creates are declared here too, since aapt wants them in values to pin them.
public, ids = [], []
r_files = [os.path.join(main, "java", "com", "welsavo", "dimension", "R.java"),
           os.path.join(main, "java", "androidx", "recyclerview", "R.java")]
for r_file in r_files:
    kind = None
    for line in open(r_file, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static int (\w+) = (0x[0-9a-fA-F]+|\d+);", line)
        if not m or kind in ("anim", "attr", "styleable"):
            continue
        name, value = m.group(1), int(m.group(2), 0)
        if r_file != r_files[0]:
            public.append((kind, name, value))
            if kind == "id":
                ids.append(name)
            continue
        names = defined.get(kind, set())
        match = [n for n in names if n.replace(".", "_") == name]
        if match:
            public.append((kind, match[0], value))
            if kind == "id":
                ids.append(match[0])
values = os.path.join(gen_res, "values")
os.makedirs(values)
with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, name, value in public:
        f.write(f'    <public type="{kind}" name="{name}" id="0x{value:08x}"/>\n')
    for name in ids:
        f.write(f'    <item type="id" name="{name}"/>\n')
    f.write("</resources>\n")

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", res, "-S", gen_res]
for r in lib_res:
    cmd += ["-S", r]
cmd += ["-I", framework, "-J", gen_src, "--custom-package", packages[0],
        "--extra-packages", ":".join(packages[1:]), "-F", apk]
subprocess.run(cmd, check=True, stdin=subprocess.DEVNULL)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write(f"android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n"
            f"android_merged_assets={os.path.join(main, 'assets')}\n")
