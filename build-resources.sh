#!/usr/bin/env bash
# Builds the resource apk that Robolectric loads: compiles src/main/res with aapt2 and links it
# against the framework with the ids that R.java already holds (its numbers are the resource ids).
# Usage: build-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$1
framework=$2
mkdir -p "$out"
awk '/public static final class [a-z]+ *\{/ { type = $5 }
     /public static final int / { sub(/;/, "", $7); printf "com.velnenor.backgrounddefocus:%s/%s = 0x%08x\n", type, $5, $7 }' \
    "$here/src/main/java/com/velnenor/backgrounddefocus/R.java" > "$out/stable-ids.txt"
aapt2 compile --dir "$here/src/main/res" -o "$out/res-compiled.zip"
aapt2 link -I "$framework" --manifest "$here/src/main/AndroidManifest.xml" \
    --stable-ids "$out/stable-ids.txt" -o "$out/resources.apk" "$out/res-compiled.zip"
