#!/usr/bin/env python3
"""The build's generate-sources step (run by Maven, see pom.xml).

1. Copies src/main/java and stubs/java into target/build-src, less the files named in build/excluded-sources.txt.
2. Unpacks each AAR that Maven copied to target/aar: its jars into target/classes, its res (rewritten where Debian's
   aapt 10, which knows API 29, can't read it) into target/aar-res.
3. Runs aapt over src/main/res and the AARs' res: R classes for the app's own packages, target/resources.ap_.
4. Writes each AAR package's R class from its R.txt with the app's ids.
5. Writes the test config through which Robolectric finds the manifest and the resources.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
BUILD_SRC = os.path.join(TARGET, "build-src")
GEN = os.path.join(TARGET, "generated-sources/r")
CLASSES = os.path.join(TARGET, "classes")
AAR_RES = os.path.join(TARGET, "aar-res")
MAX_API = 29
# The old support library (android.support.*, android.arch.*) beside androidx: its resources other than attrs and ids
# get this prefix (its R classes map the original names to them), its attrs shared with others are defined once.
SUPPORT_PREFIX = "supportlib_"
# Packages whose R the code imports (the manifest's package gets its R anyway; eight packages keep hand-written R classes)
OWN_R_PACKAGES = [
    "com.dorbeza", "com.cyvarix.next.data", "com.selrator.maincontroller", "com.lorvalor.android.articles",
    "com.lorvalor.android.sections", "com.sollario.reader_sdk", "com.sollario.timessdk", "com.sollario.readerui",
    "com.sollario.psreadersdkcontainer", "com.sollario.configlib", "selnevel.loading.skeleton",
    "com.ixrovex.authentication", "com.ixrovex.tracking", "com.evrerel.sdk", "com.evrerel.view",
    "com.evrerel.flagship.features.posttv",
]


def excluded():
    path = os.path.join(ROOT, "build/excluded-sources.txt")
    names = set()
    for line in open(path, encoding="utf-8"):
        line = line.split("#", 1)[0].strip()
        if line:
            names.add(line)
    return names


def copy_sources():
    skip = excluded()
    if os.path.isdir(BUILD_SRC):
        shutil.rmtree(BUILD_SRC)
    for top in ("src/main/java", "stubs/java"):
        base = os.path.join(ROOT, top)
        for folder, _, files in os.walk(base):
            for name in files:
                src = os.path.join(folder, name)
                rel = os.path.relpath(src, ROOT)
                if rel in skip or not name.endswith((".java", ".kt")):
                    continue
                dst = os.path.join(BUILD_SRC, os.path.relpath(src, base))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copy2(src, dst)


def framework_public():
    """Public framework resources of API 29, as {(type, name)}."""
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    public = set()
    for m in re.finditer(r"spec resource 0x\w+ android:(\w+)/(\S+): flags=0x(\w+)", out):
        if int(m.group(3), 16) & 0x40000000:
            public.add((m.group(1), m.group(2)))
    return public


def api_of(dirname):
    m = re.search(r"-v(\d+)(?:-|$)", dirname)
    return int(m.group(1)) if m else 0


def fix_values(text, public):
    text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    # macros: inline their values where they are referenced
    macros = dict(re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", text))
    text = re.sub(r"\s*<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
    for name, value in macros.items():
        text = text.replace(">@macro/%s<" % name, ">%s<" % value).replace("\"@macro/%s\"" % name, "\"%s\"" % value)
    # percentage dimens become fractions
    text = re.sub(r"<dimen name=\"([^\"]+)\">([-\d.]+%)</dimen>", r'<item name="\1" type="fraction">\2</item>', text)

    def styleable(m):
        body = m.group(2)
        seen = set()
        lines = []
        for attr in re.finditer(r"<attr\b[^>]*?(?:/>|>.*?</attr>)", body, re.S):
            a = attr.group(0)
            name = re.search(r"name=\"([^\"]+)\"", a).group(1)
            if name in seen:
                continue
            seen.add(name)
            if name.startswith("android:"):
                if ("attr", name[8:]) not in public:
                    a = '<attr name="%s" format="reference|string|integer|boolean|color|float|dimension|enum|flags"/>' % name[8:]
                else:
                    a = re.sub(r"\s+format=\"[^\"]*\"", "", a)
            lines.append(a)
        return m.group(1) + "\n        " + "\n        ".join(lines) + "\n    </declare-styleable>"

    text = re.sub(r"(<declare-styleable[^>]*[^/]>)(.*?)</declare-styleable>", styleable, text, flags=re.S)
    return drop_unknown_framework(text, public)


def drop_unknown_framework(text, public):
    def ref(m):
        return m.group(0) if (m.group(2), m.group(3)) in public else None

    # attributes android:foo="..." unknown to API 29
    def attr(m):
        return m.group(0) if ("attr", m.group(1)) in public else ""

    text = re.sub(r"\s+android:(\w+)=\"[^\"]*\"", attr, text)
    # <item name="android:foo"> unknown to API 29
    text = re.sub(r"\s*<item name=\"android:(\w+)\"[^>]*>[^<]*</item>",
                  lambda m: m.group(0) if ("attr", m.group(1)) in public else "", text)
    # items and attributes that refer to non-public framework resources
    text = re.sub(r"\s*<item [^>]*>\s*[@?](\*?android:)(\w+)/(\w+)\s*</item>",
                  lambda m: m.group(0) if (m.group(2), m.group(3)) in public else "", text)
    text = re.sub(r"\s+[\w:]+=\"[@?]\*?android:(\w+)/(\w+)\"",
                  lambda m: m.group(0) if (m.group(1), m.group(2)) in public else "", text)
    return text


def fix_res(src, dst, public):
    for folder in sorted(os.listdir(src)):
        if api_of(folder) > MAX_API:
            continue
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dst, folder, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not name.endswith(".xml"):
                shutil.copy2(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            if folder.startswith("values"):
                text = fix_values(text, public)
            else:
                text = re.sub(r"\"@id/", "\"@+id/", text)
                text = drop_unknown_framework(text, public)
            open(out, "w", encoding="utf-8").write(text)


def is_support(package):
    return package.startswith(("android.support.", "android.arch."))


def support_name(rtype, name):
    """The name of a support-library resource in the app (attrs and ids are shared, not renamed)."""
    return name if rtype in ("attr", "id") else SUPPORT_PREFIX + name


def attrs_of(res_dirs):
    names = set()
    for res in res_dirs:
        for folder, _, files in os.walk(res):
            for name in files:
                if os.path.basename(folder).startswith("values") and name.endswith(".xml"):
                    text = open(os.path.join(folder, name), encoding="utf-8").read()
                    for m in re.finditer(r"<attr\b([^>]*?)/?>(\s*<(?:enum|flag)\b)?", text):
                        name = re.search(r"\bname=\"(\w+)\"", m.group(1))
                        if name and ("format=" in m.group(1) or m.group(2)):
                            names.add(name.group(1))
    return names


def rename_support_res(libs):
    """Renames the support library's resources (but attrs and ids) in its rewritten res copies, with their
    references; where androidx or the app also define one of its attrs, that one definition serves."""
    names = set()
    for package, _, r_txt in libs:
        if is_support(package):
            for line in r_txt.splitlines():
                parts = line.split(" ")
                if len(parts) >= 3 and parts[1] not in ("attr", "id", "styleable"):
                    names.add((parts[1], parts[2]))
    shared = attrs_of([os.path.join(ROOT, "src/main/res")] + [res for package, res, _ in libs
                                                              if res and not is_support(package)])

    def renamed(rtype, name):
        rtype = "array" if rtype in ("string-array", "integer-array") else rtype
        return SUPPORT_PREFIX + name if (rtype, name.replace(".", "_")) in names else name

    def refs(text):
        text = re.sub(r"@(\w+)/([\w.]+)", lambda m: "@%s/%s" % (m.group(1), renamed(m.group(1), m.group(2))), text)
        return re.sub(r"\bparent=\"([\w.]+)\"", lambda m: "parent=\"%s\"" % renamed("style", m.group(1)), text)

    def tag(m):
        name = re.search(r"\bname=\"([^\"]+)\"", m.group(2))
        if not name:
            return m.group(0)
        rtype = m.group(1)
        if rtype == "item" and re.search(r"\btype=\"(\w+)\"", m.group(2)):
            rtype = re.search(r"\btype=\"(\w+)\"", m.group(2)).group(1)
        new = SUPPORT_PREFIX + name.group(1) if rtype == "declare-styleable" else renamed(rtype, name.group(1))
        return "<%s%s" % (m.group(1), m.group(2).replace(name.group(0), "name=\"%s\"" % new))

    def attr_name(m):
        return re.search(r"\bname=\"([^\"]+)\"", m.group(0)).group(1)

    def styleable(m):
        return re.sub(r"<attr\b[^>]*?(?:/>|>.*?</attr>)",
                      lambda a: '<attr name="%s"/>' % attr_name(a) if attr_name(a) in shared else a.group(0),
                      m.group(0), flags=re.S)

    def values(text):
        parts = re.split(r"(<declare-styleable.*?</declare-styleable>)", text, flags=re.S)
        for i, part in enumerate(parts):
            if i % 2:
                parts[i] = styleable(re.match(r".*", part, re.S))
            else:
                parts[i] = re.sub(r"\s*<attr\b[^>]*?(?:/>|>.*?</attr>)",
                                  lambda a: "" if attr_name(a) in shared else a.group(0), part, flags=re.S)
        text = re.sub(r"<([\w-]+)((?:\s+[\w:]+=\"[^\"]*\")*)", tag, "".join(parts))
        return refs(text)

    for package, res, _ in libs:
        if not res or not is_support(package):
            continue
        for folder in os.listdir(res):
            rtype = folder.split("-")[0]
            for name in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, name)
                if name.endswith(".xml"):
                    text = open(path, encoding="utf-8").read()
                    open(path, "w", encoding="utf-8").write(values(text) if rtype == "values" else refs(text))
                if rtype != "values":
                    stem = name.split(".")[0]
                    os.rename(path, os.path.join(res, folder, renamed(rtype, stem) + name[len(stem):]))


def unpack_aars():
    """Returns [(package, res dir or None, R.txt text)] of the AARs in target/aar."""
    aar_dir = os.path.join(TARGET, "aar")
    stamps = os.path.join(TARGET, "aar-unpacked")
    os.makedirs(stamps, exist_ok=True)
    os.makedirs(CLASSES, exist_ok=True)
    if os.path.isdir(AAR_RES):
        shutil.rmtree(AAR_RES)
    public = None
    libs = []
    # files are named <groupId>.<artifactId>-<version>.aar: in the order of artifact ids
    for aar in sorted(os.listdir(aar_dir) if os.path.isdir(aar_dir) else [],
                      key=lambda n: (n[len(n.split("-")[0].rsplit(".", 1)[0]) + 1:], n)):
        if not aar.endswith(".aar"):
            continue
        stem = aar[:-4]
        with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
            names = z.namelist()
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
            r_txt = z.read("R.txt").decode("utf-8") if "R.txt" in names else ""
            stamp = os.path.join(stamps, stem)
            if not os.path.exists(stamp):
                for jar in [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]:
                    tmp = os.path.join(stamps, "tmp.jar")
                    open(tmp, "wb").write(z.read(jar))
                    with zipfile.ZipFile(tmp) as j:
                        for entry in j.namelist():
                            if entry.endswith("/") or (entry.startswith("META-INF/") and not entry.endswith(".kotlin_module")):
                                continue
                            j.extract(entry, CLASSES)
                    os.remove(tmp)
                open(stamp, "w").close()
            res = None
            if any(n.startswith("res/") and not n.endswith("/") for n in names):
                raw = os.path.join(TARGET, "aar-raw", stem)
                if not os.path.isdir(raw):
                    for n in names:
                        if n.startswith("res/") and not n.endswith("/"):
                            z.extract(n, raw)
                if public is None:
                    public = framework_public()
                res = os.path.join(AAR_RES, stem)
                fix_res(os.path.join(raw, "res"), res, public)
            libs.append((package, res, r_txt))
    libs.sort(key=lambda lib: is_support(lib[0]))  # support res dirs after androidx's
    rename_support_res(libs)
    return libs


def run_aapt(libs):
    if os.path.isdir(GEN):
        shutil.rmtree(GEN)
    os.makedirs(GEN)
    symbols = os.path.join(TARGET, "r-txt")
    os.makedirs(symbols, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-S", os.path.join(ROOT, "src/main/res")]
    for _, res, _ in libs:
        if res:
            cmd += ["-S", res]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", GEN, "--extra-packages", ":".join(OWN_R_PACKAGES), "--output-text-symbols", symbols,
            "-F", os.path.join(TARGET, "resources.ap_")]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")
    return open(os.path.join(symbols, "R.txt"), encoding="utf-8").read()


def write_library_r(libs, app_r):
    values = {}
    for line in app_r.splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            values[(parts[1], parts[2])] = line
    own = set(OWN_R_PACKAGES)
    by_package = {}
    for package, _, r_txt in libs:
        if package in own:
            continue
        keys = by_package.setdefault(package, {})
        for line in r_txt.splitlines():
            parts = line.split(" ", 3)
            if len(parts) == 4 and is_support(package):
                parts[2] = parts[2] if parts[1] in ("attr", "id") else SUPPORT_PREFIX + parts[2]
                if (parts[1], parts[2]) in values:
                    keys[tuple(line.split(" ", 3)[1:3])] = values[(parts[1], parts[2])]
            elif len(parts) == 4 and (parts[1], parts[2]) in values:
                keys[(parts[1], parts[2])] = values[(parts[1], parts[2])]
    for package, keys in by_package.items():
        types = {}
        for (rtype, name), line in sorted(keys.items()):
            kind, _, _, value = line.split(" ", 3)
            java_type = "int[]" if kind == "int[]" else "int"
            if kind == "int[]":
                value = "new int[]" + value
            types.setdefault(rtype, []).append("    public static %s %s = %s;" % (java_type, name, value))
        out = ["package %s;" % package, "", "public final class R {"]
        for rtype, fields in sorted(types.items()):
            out.append("  public static final class %s {" % rtype)
            out.extend(fields)
            out.append("  }")
        out.append("}")
        path = os.path.join(GEN, package.replace(".", "/"), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        if not os.path.exists(path):
            open(path, "w", encoding="utf-8").write("\n".join(out) + "\n")


def write_test_config():
    path = os.path.join(CLASSES, "com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    package = re.search(r"package=\"([^\"]+)\"", open(MANIFEST, encoding="utf-8").read()).group(1)
    open(path, "w").write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                          % (MANIFEST, os.path.join(TARGET, "resources.ap_"), package))


def main():
    copy_sources()
    libs = unpack_aars()
    app_r = run_aapt(libs)
    write_library_r(libs, app_r)
    write_test_config()


if __name__ == "__main__":
    main()
