#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR's classes onto the class path and makes R with aapt.
# Usage: android-prep.sh <basedir> <build dir>
set -euo pipefail
base=$1; out=$2
exploded=$out/aar/exploded
mkdir -p "$exploded/main" "$exploded/test" "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/aapt"

explode() { # <aar> <folder> <classes dir>
  local dir=$2/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; (cd "$dir" && unzip -qo "$1")
  fi
  [ -f "$dir/classes.jar" ] && (cd "$3" && unzip -qo "$dir/classes.jar")
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$3" && unzip -qo "$j"); done
  return 0
}
for a in "$out"/aar/main/*.aar; do [ -f "$a" ] && explode "$a" "$exploded/main" "$out/classes"; done
for a in "$out"/aar/test/*.aar; do
  [ -f "$a" ] && [ ! -f "$out/aar/main/$(basename "$a")" ] && explode "$a" "$exploded/test" "$out/test-classes"
done

res=(); pkgs=()
for d in "$exploded"/main/*/; do
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]:-}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} \
  -J "$out/generated-sources/r" --output-text-symbols "$out/aapt" -F "$out/resources.ap_"
set +x
# every symbol of each library's R.txt must be in the merged table
for d in "$exploded"/main/*/; do
  [ -s "$d/R.txt" ] || continue
  missing=$(awk '{print $2" "$3}' "$d/R.txt" | sort -u | comm -23 - <(awk '{print $2" "$3}' "$out/aapt/R.txt" | sort -u))
  if [ -n "$missing" ]; then echo "R symbols of $d missing: $missing" >&2; exit 1; fi
done
