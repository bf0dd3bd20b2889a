#!/usr/bin/env python3
"""Build step before compiling (run by Maven in generate-sources).

1. Unpacks each Android archive in target/aars: its classes into target/classes, its resources
   into target/libres, adjusted so that Debian's aapt 1 can read them.
2. Links the app's and the libraries' resources with aapt into target/res.apk and R.java.
3. Builds the native library native-lib for this machine, where its source exists.
Usage: prepare.py BASEDIR TARGET
"""
import os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def adjust_values(text):
    """Rewrites what aapt 1 does not know in a values file."""
    text = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', text)
    text = re.sub(r'<attr name="android:lStar"[^>]*/>', '', text)
    text = re.sub(r'<id name=("[^"]*")>\s*</id>', r'<item type="id" name=\1/>', text)
    text = re.sub(r'<macro name="[^"]*">.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<item name="android:lStar">.*?</item>', '', text, flags=re.S)
    # Redeclared framework attributes take no format.
    text = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    # Percent dimensions.
    text = re.sub(r'(<dimen name="[^"]*">)\s*-?[0-9.]+%\s*(</dimen>)', r'\g<1>0dp\2', text)

    # Duplicate attrs inside one styleable.
    def dedupe(m):
        seen, out = set(), []
        for line in re.split(r'(?=<attr )', m.group(0)):
            n = re.match(r'<attr name="([^"]*)"', line)
            if n and n.group(1) in seen and line.strip().endswith("/>"):
                continue
            if n:
                seen.add(n.group(1))
            out.append(line)
        return "".join(out)
    text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, text, flags=re.S)
    return text


def adjust_res(res_dir, macros):
    for root, dirs, files in os.walk(res_dir):
        folder = os.path.basename(root)
        for name in files:
            path = os.path.join(root, name)
            if not name.endswith(".xml"):
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = text
            if folder.startswith("values"):
                new = adjust_values(new)
            new = re.sub(r'\s+android:lStar="[^"]*"', '', new)
            new = new.replace('"@id/', '"@+id/')
            for k, v in macros.items():
                new = new.replace('@macro/' + k + '"', v + '"').replace('@macro/' + k + '<', v + '<')
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def api_of(folder):
    m = re.search(r'-v(\d+)', folder)
    return int(m.group(1)) if m else 0


def unpack_aars():
    aars = os.path.join(target, "aars")
    classes = os.path.join(target, "classes")
    libres = os.path.join(target, "libres")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(libres, exist_ok=True)
    packages = []
    for aar in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not aar.endswith(".aar"):
            continue
        name = aar[:-4]
        dest = os.path.join(libres, name)
        stamp = os.path.join(dest, ".done")
        with zipfile.ZipFile(os.path.join(aars, aar)) as z:
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            has_res = any(entry.startswith("res/") and not entry.endswith("/") for entry in z.namelist())
            packages.append((package, dest if has_res else None))
            if os.path.exists(stamp):
                continue
            shutil.rmtree(dest, ignore_errors=True)
            os.makedirs(dest)
            for entry in z.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    jar = os.path.join(dest, os.path.basename(entry))
                    with open(jar, "wb") as f:
                        f.write(z.read(entry))
                    with zipfile.ZipFile(jar) as j:
                        for e in j.namelist():
                            if not e.endswith("/") and not e.startswith("META-INF/MANIFEST"):
                                j.extract(e, classes)
                elif entry.startswith("res/") and not entry.endswith("/"):
                    if api_of(entry.split("/")[1]) >= 30:
                        continue
                    z.extract(entry, dest)
                elif entry == "AndroidManifest.xml":
                    z.extract(entry, dest)
        open(stamp, "w").close()
    return packages


def collect_macros(res_dirs):
    macros = {}
    for d in res_dirs:
        for root, _, files in os.walk(d):
            for name in files:
                if name.endswith(".xml") and os.path.basename(root).startswith("values"):
                    with open(os.path.join(root, name), encoding="utf-8") as f:
                        for m in re.finditer(r'<macro name="([^"]*)">(.*?)</macro>', f.read(), re.S):
                            macros[m.group(1)] = m.group(2).strip()
    return macros


def declare_missing_attrs(res_dirs, gen_dir):
    """Attributes used in a styleable but defined nowhere get a plain declaration."""
    defined, used = set(), set()
    for d in res_dirs:
        for root, _, files in os.walk(d):
            if not os.path.basename(root).startswith("values"):
                continue
            for name in files:
                if not name.endswith(".xml"):
                    continue
                with open(os.path.join(root, name), encoding="utf-8") as f:
                    text = f.read()
                styleables = "".join(re.findall(r'<declare-styleable.*?</declare-styleable>', text, re.S))
                outside = re.sub(r'<declare-styleable.*?</declare-styleable>', '', text, flags=re.S)
                for m in re.finditer(r'<attr\b[^>]*name="([^":]*)"', outside):
                    defined.add(m.group(1))
                for m in re.finditer(r'<attr\b([^>]*)>', styleables):
                    n = re.search(r'name="([^"]*)"', m.group(1))
                    if not n or ":" in n.group(1):
                        continue
                    if 'format=' in m.group(1) or not m.group(1).strip().endswith('/'):
                        defined.add(n.group(1))
                    else:
                        used.add(n.group(1))
    missing = sorted(used - defined)
    os.makedirs(os.path.join(gen_dir, "values"), exist_ok=True)
    with open(os.path.join(gen_dir, "values", "missing_attrs.xml"), "w") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for a in missing:
            f.write(f'    <attr name="{a}" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n')
        f.write('</resources>\n')


def link(packages):
    lib_dirs = [os.path.join(d, "res") for _, d in packages if d]
    app_res = os.path.join(base, "src/main/res")
    macros = collect_macros(lib_dirs)
    for d in lib_dirs:
        stamp = os.path.dirname(d) + ".adjusted"
        if not os.path.exists(stamp):
            adjust_res(d, macros)
            open(stamp, "w").close()
    gen = os.path.join(target, "gen-res")
    shutil.rmtree(gen, ignore_errors=True)
    declare_missing_attrs(lib_dirs + [app_res], gen)
    r_dir = os.path.join(target, "generated-sources/r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    extra = sorted({p for p, _ in packages} - {"pro.lanreria.android"})
    # API 29's framework resources, which aapt links against, know no "microphone" service type:
    # aapt reads a copy of the manifest without that flag.
    manifest = os.path.join(target, "AndroidManifest.xml")
    with open(os.path.join(base, "src/main/AndroidManifest.xml")) as f:
        text = f.read().replace("|microphone", "")
    with open(manifest, "w") as f:
        f.write(text)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest,
           "-I", FRAMEWORK, "-J", r_dir, "-F", os.path.join(target, "res.apk")]
    if os.path.isdir(os.path.join(base, "src/main/assets")):
        cmd += ["-A", os.path.join(base, "src/main/assets")]
    if extra:
        cmd += ["--extra-packages", ":".join(extra)]
    cmd += ["-S", app_res]
    for d in lib_dirs + [gen]:
        cmd += ["-S", d]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")
    # android:lStar is unknown to this aapt: its styleable index is an alias of lStar.
    for root, _, files in os.walk(r_dir):
        for name in files:
            path = os.path.join(root, name)
            with open(path) as f:
                text = f.read()
            m = re.search(r'public static final int ColorStateListItem_lStar = (\d+);', text)
            if m and "ColorStateListItem_android_lStar" not in text:
                text = text.replace(m.group(0), m.group(0) +
                                    "\n        public static final int ColorStateListItem_android_lStar = "
                                    + m.group(1) + ";", 1)
                with open(path, "w") as f:
                    f.write(text)


def build_native():
    src = os.path.join(base, "src/main/cpp")
    if not os.path.isdir(src):
        return
    out = os.path.join(target, "native")
    os.makedirs(out, exist_ok=True)
    java_home = os.environ.get("JAVA_HOME") or os.path.dirname(os.path.dirname(
        os.path.realpath(shutil.which("javac"))))
    sources = [os.path.join(src, n) for n in sorted(os.listdir(src)) if n.endswith(".c")]
    subprocess.run(["gcc", "-shared", "-fPIC", "-O2",
                    "-I", os.path.join(java_home, "include"),
                    "-I", os.path.join(java_home, "include", "linux"),
                    "-o", os.path.join(out, "libnative-lib.so")] + sources, check=True)


link(unpack_aars())
build_native()
