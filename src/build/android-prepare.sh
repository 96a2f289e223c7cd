#!/usr/bin/env bash
# Usage: android-prepare.sh <basedir> <target dir> <framework-res.apk>
# 1. unzip every AAR copied by maven-dependency-plugin into target/aars/<groupId.artifactId>/
# 2. unzip its classes.jar (+ libs/*.jar) into target/classes (test-scoped AARs: target/test-classes)
# 3. aapt: R.java for the app and every AAR package (-J), and the resource apk target/resources.ap_
set -euo pipefail
base=$1; target=$2; fw=$3
aars=$target/aars; rm -rf "$target/generated-sources/r"; mkdir -p "$aars" "$target/classes" "$target/generated-sources/r"
s_args=(); pkgs=(); old_res=()
# compile/runtime AARs: classes go to target/classes (on kotlinc's, javac's and surefire's classpath);
# test-only AARs (androidx.test.*, pulled in by robolectric): classes go to target/test-classes
for f in "$target"/aar-files/*.aar "$target"/aar-test-files/*.aar; do
  [ -f "$f" ] || continue
  case "$f" in "$target"/aar-test-files/*) cls=$target/test-classes ;; *) cls=$target/classes ;; esac
  n=$(basename "$f" .aar); d=$aars/$n
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d" "$cls"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$cls"; fi
    done
    if [ -d "$d/res" ]; then
      # aapt 1 (Debian, Android 10) does not know the <id name=".."/> shorthand
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      # android:lStar is API 31; framework-res.apk is API 29. Keep the R field name
      # ColorStateListItem_android_lStar (androidx.core reads it) with a local attr.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # old support-library res clash with androidx res (same names, enum attrs): pruned below
    case "$n" in com.android.support.*) old_res+=("$d/res") ;; *) s_args+=(-S "$d/res") ;; esac
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a package whose R is kept in src/main/java gets none from aapt
  [ -n "$p" ] && [ ! -f "$base/src/main/java/${p//.//}/R.java" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$target/pruned-res"
if [ ${#old_res[@]} -gt 0 ]; then
  base_res=("$base/src/main/res")
  for ((k = 1; k < ${#s_args[@]}; k += 2)); do base_res+=("${s_args[k]}"); done
  java "$base/src/build/PruneRes.java" "$target/pruned-res" "${base_res[@]}" -- "${old_res[@]}"
  for p in "$target"/pruned-res/*/res; do s_args+=(-S "$p"); done
fi

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${s_args[@]}" \
  --extra-packages "$extra" -I "$fw" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
