#!/usr/bin/env python3
"""Copies src/main/java and stubs/libs to target/staged-src, leaving out the files and folders
listed in pom.xml between NOT-BUILT-BEGIN and NOT-BUILT-END (first word of each line: a path
from the project root; the rest: why it is not built yet). Both compilers read the staged copy."""
import os, re, shutil, sys
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
pom = open(os.path.join(root, 'pom.xml'), encoding='utf-8').read()
block = re.search(r'NOT-BUILT-BEGIN\n(.*?)NOT-BUILT-END', pom, re.S).group(1)
skip = [l.split()[0].rstrip('/') for l in block.splitlines() if l.strip()]
out = os.path.join(root, 'target', 'staged-src')
shutil.rmtree(out, ignore_errors=True)
for src in ('src/main/java', 'stubs/libs'):
    base = os.path.join(root, src)
    for dp, _, fs in os.walk(base):
        for f in fs:
            rel = os.path.relpath(os.path.join(dp, f), root)
            if any(rel == s or rel.startswith(s + '/') for s in skip):
                continue
            dst = os.path.join(out, os.path.relpath(os.path.join(dp, f), base))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(os.path.join(dp, f), dst)
print('staged: %d entries left out' % len(skip))
