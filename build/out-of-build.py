#!/usr/bin/env python3
"""Finds which files of src/main/java compile, and writes the others to build/out-of-build.txt.

Run from the project's root after `mvn -q generate-sources` (which unpacks the AARs and makes R with aapt):
    python3 build/out-of-build.py
It compiles every file (Kotlin first, seeing the Java sources, then javac), takes out each file with an error and each
file that imports or names a file taken out, and repeats until all that is left compiles. Pieces named like A.2.java
stay out until they are merged into A. It takes a few minutes.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import time

ROOT = os.getcwd()
SRC = 'src/main/java'
T = os.path.join(ROOT, 'target')
M2 = os.path.expanduser('~/.m2/repository')
PIECE = re.compile(r'\.\d+\.(java|kt)$')
JAVA_ERROR = re.compile(r'^(?:%s/)?(?:%s/)?(.+?\.java):\d+: error' % (re.escape(ROOT), SRC))
KOTLIN_ERROR = re.compile(r'^(?:e: )?(?:file://)?(?:%s/)?(?:%s/)?(.+?\.(?:kt|java)):\d+' % (re.escape(ROOT), SRC))
HEADER = """# Files and folders of src/main/java that are not in the build yet: they do not compile yet (missing classes,
# resources or outside libraries).
# A folder ends with '/'. Read by build/prepare.sh; written by build/out-of-build.py.
"""


def maven_classpath():
    listing = os.path.join(T, 'compile-classpath.txt')
    subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + listing,
                    '-DincludeScope=compile'], check=True)
    jars = [j for j in open(listing).read().strip().split(':') if j.endswith('.jar')]
    return ':'.join(jars + [os.path.join(T, 'classes')])


def kotlin_compiler_classpath():
    version = re.search(r'<kotlin.version>([^<]+)</kotlin.version>', open('pom.xml').read()).group(1)
    patterns = ['org/jetbrains/kotlin/kotlin-compiler-embeddable/%s/*.jar' % version,
                'org/jetbrains/kotlin/kotlin-stdlib/%s/*.jar' % version,
                'org/jetbrains/kotlin/kotlin-script-runtime/%s/*.jar' % version,
                'org/jetbrains/kotlin/kotlin-daemon-embeddable/%s/*.jar' % version,
                'org/jetbrains/kotlin/kotlin-reflect/1.6.10/*.jar',
                'org/jetbrains/intellij/deps/trove4j/*/*.jar',
                'org/jetbrains/annotations/13.0/*.jar']
    jars = []
    for pattern in patterns:
        found = [j for j in sorted(glob.glob(os.path.join(M2, pattern))) if not j.endswith(('-sources.jar', '-javadoc.jar'))]
        jars += found[-1:]
    return ':'.join(jars)


def source_files(top):
    return [os.path.join(dp, f) for dp, _, fs in os.walk(top) for f in fs if f.endswith(('.java', '.kt'))]


class Tree:
    """The files of src/main/java, what each declares, imports and names, and which of them are out."""

    def __init__(self):
        self.files = [os.path.relpath(p, SRC) for p in source_files(SRC)]
        self.out = set(f for f in self.files if PIECE.search(f))
        self.declares = {}
        self.package = {}
        self.importers = {}
        self.namers = {}
        self.imported_names = {}
        self.reason = {}
        for f in self.files:
            text = open(os.path.join(SRC, f), errors='ignore').read()
            m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
            pkg = m.group(1) if m else ''
            self.package[f] = pkg
            base = os.path.splitext(os.path.basename(f))[0]
            for name in set(re.findall(r'\b(?:class|interface|enum|object)\s+(\w+)', text)) | {base}:
                self.declares.setdefault(pkg + '.' + name, set()).add(f)
            for imported in set(re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+?)(?:\.\*)?\s*(?:as\s+\w+\s*)?;?\s*$', text, re.M)):
                parts = imported.split('.')
                for k in range(2, len(parts) + 1):
                    self.importers.setdefault('.'.join(parts[:k]), set()).add(f)
                self.imported_names.setdefault(f, set()).add(imported)
            # Names in comments and strings are no use of a class: javac would not miss it.
            code = re.sub(r'/\*.*?\*/|//[^\n]*|"(?:\\.|[^"\\\n])*"', ' ', text, flags=re.S)
            for token in set(re.findall(r'\b[A-Z]\w*\b', code)):
                self.namers.setdefault((pkg, token), set()).add(f)

    def users_of(self, removed):
        users = set()
        for f in removed:
            pkg, name = self.package[f], os.path.splitext(os.path.basename(f))[0]
            if any(g not in self.out for g in self.declares.get(pkg + '.' + name, ())):
                continue
            # A file of the same package that imports a class of that name from elsewhere names that other class.
            namers = set(u for u in self.namers.get((pkg, name), set())
                         if not any(i.endswith('.' + name) and i != pkg + '.' + name for i in self.imported_names.get(u, ())))
            for user in (self.importers.get(pkg + '.' + name, set()) | namers) - self.out:
                self.reason.setdefault(user, f)
                users.add(user)
        return users

    def take_out(self, failing):
        new = set(failing)
        for f in new:
            self.reason.setdefault(f, 'error')
        while new:
            self.out |= new
            new = self.users_of(new)

    def write_list(self):
        entries = []

        def walk(d):
            files = [os.path.relpath(p, SRC) for p in source_files(os.path.join(SRC, d))]
            if d and files and all(f in self.out for f in files):
                entries.append(d + '/')
                return
            for e in sorted(os.listdir(os.path.join(SRC, d))):
                q = os.path.join(d, e) if d else e
                if os.path.isdir(os.path.join(SRC, q)):
                    walk(q)
                elif q in self.out:
                    entries.append(q)

        walk('')
        with open('build/out-of-build.txt', 'w') as fh:
            fh.write(HEADER + '\n'.join(entries) + '\n')


def failing_files(tree, output, pattern):
    return set(m.group(1) for m in map(pattern.match, output.splitlines()) if m and m.group(1) in tree.package)


def main():
    classpath, kotlin = maven_classpath(), kotlin_compiler_classpath()
    tree = Tree()
    stubs = source_files('stubs')
    r_sources = [p for p in source_files(os.path.join(T, 'staged/r')) if p.endswith('.java')]
    for rnd in range(1, 100):
        ins = [os.path.join(SRC, f) for f in tree.files if f not in tree.out]
        kts = [p for p in ins + stubs if p.endswith('.kt')]
        javas = [p for p in ins + stubs if p.endswith('.java')] + r_sources
        kotlin_out = os.path.join(T, 'fp-kt')
        shutil.rmtree(kotlin_out, ignore_errors=True)
        if kts:
            args = os.path.join(T, 'fp-kargs')
            with open(args, 'w') as fh:
                fh.write('\n'.join(['-d', kotlin_out, '-cp', classpath, '-jvm-target', '1.8', '-nowarn', '-no-stdlib',
                                    '-Xsuppress-version-warnings', '-Xnullability-annotations=@android.annotation:warn'] + kts + javas))
            t0 = time.time()
            r = subprocess.run(['java', '-Xmx8g', '-cp', kotlin, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + args],
                               capture_output=True, text=True)
            bad = failing_files(tree, r.stdout + r.stderr, KOTLIN_ERROR)
            open(os.path.join(T, 'fp-kerrors-%d.txt' % rnd), 'w').write(r.stdout + r.stderr)
            print(f'round {rnd} kotlin: {len(kts)} files, {len(bad)} failing, {time.time() - t0:.0f}s', flush=True)
            if r.returncode != 0 and not bad:
                sys.exit((r.stdout + r.stderr)[-3000:])
            if bad:
                tree.take_out(bad)
                continue
        java_out = os.path.join(T, 'fp-java')
        shutil.rmtree(java_out, ignore_errors=True)
        os.makedirs(java_out)
        args = os.path.join(T, 'fp-jargs')
        with open(args, 'w') as fh:
            fh.write('\n'.join(['-d', java_out, '-cp', classpath + ':' + kotlin_out, '-nowarn', '-source', '8', '-target', '8',
                                '-proc:none', '-encoding', 'UTF-8', '-XDcompilePolicy=simple', '-XDshould-stop.ifError=FLOW',
                                '-Xmaxerrs', '100000', '-implicit:none'] + javas))
        t0 = time.time()
        r = subprocess.run(['javac', '-J-Xmx8g', '@' + args], capture_output=True, text=True)
        bad = failing_files(tree, r.stdout + r.stderr, JAVA_ERROR)
        open(os.path.join(T, 'fp-errors-%d.txt' % rnd), 'w').write(r.stdout + r.stderr)
        print(f'round {rnd} javac: {len(javas)} files, {len(bad)} failing, {time.time() - t0:.0f}s', flush=True)
        if r.returncode != 0 and not bad:
            sys.exit((r.stdout + r.stderr)[-3000:])
        if not bad:
            break
        tree.take_out(bad)
    tree.write_list()
    with open(os.path.join(T, 'out-reasons.txt'), 'w') as fh:
        fh.write(''.join('%s\t%s\n' % (f, tree.reason.get(f, 'piece')) for f in sorted(tree.out)))
    print('in the build:', len(tree.files) - len(tree.out), 'files; out:', len(tree.out))


if __name__ == '__main__':
    main()
