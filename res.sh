#!/usr/bin/env bash
# Resource step of the build (called by maven-antrun-plugin): unpacks each AAR that Maven copied to
# target/aars, puts its classes in target/classes and compiles src/main/res with the AARs' res
# through Debian's aapt. $1: the framework-res.apk to link against.
set -euo pipefail
framework=$1
target=target
rm -rf "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/aar-res" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-res/$name"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name=…> nor the API 31 attribute android:lStar
    find "$dir/res" -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/"android:lStar"/"android_lStar" format="float"/g' {} +
    res_args+=(-S "$dir/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.fragment's R is the project's own src/main/java/androidx/fragment/R.java
  [ -n "$package" ] && [ "$package" != androidx.fragment ] && [ "$package" != androidx.appcompat ] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/jepara.ap_" \
  --custom-package androidx.appcompat --extra-packages "$extra"
