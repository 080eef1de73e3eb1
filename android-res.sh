#!/usr/bin/env bash
# Does, for a plain Maven build, what the Android Gradle plugin would:
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar-files;
#  2. puts each AAR's classes.jar (and libs/*.jar) on the class path by extracting it
#     into target/classes (javac and Surefire both see that directory);
#  3. compiles app + library resources with Debian's aapt against API-29 framework-res
#     into target/resources.ap_, with R.java for the app package and for every library
#     package that has resources (--extra-packages);
#  4. writes com/android/tools/test_config.properties, which Robolectric reads in
#     binary-resources mode.
# Usage: android-res.sh <basedir> <builddir> <app-package>
set -euo pipefail
base=$1; out=$2; pkg=$3
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt2 >/dev/null || [ ! -f "$fw" ]; then
  echo "android-res.sh: needs the Debian packages aapt and android-framework-res" >&2; exit 1
fi

aars=$out/aar; gen=$out/generated-sources/r; classes=$out/classes
rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen" "$classes"

res=(); extra=(); rm -rf "$out/flat"; mkdir -p "$out/flat"
for f in "$out"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then  # unzip exits 11 when the META-INF exclusion matched nothing
      unzip -q -o "$j" -d "$classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    fi
  done
  [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ] || continue
  #  -v30 and later resource folders may name framework resources newer than API 29
  find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)$' -exec rm -rf {} +
  aapt2 compile --dir "$d/res" -o "$out/flat/$(basename "$d").zip"
  res+=(-R "$out/flat/$(basename "$d").zip")
  extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done

extra_csv=$(printf '%s\n' "${extra[@]}" | grep -vx "$pkg" | sort -u | paste -sd: -)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt2 compile --dir "$base/src/main/res" -o "$out/flat/app.zip"
aapt2 link --auto-add-overlay --manifest "$base/src/main/AndroidManifest.xml" "${res[@]}" "$out/flat/app.zip" \
  "${assets[@]}" -I "$fw" --java "$gen" -o "$out/resources.ap_" \
  ${extra_csv:+--extra-packages "$extra_csv"}

# Robolectric's binary-resources configuration (found on the test class path)
cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
{
  echo "android_resource_apk=$out/resources.ap_"
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_custom_package=$pkg"
  [ -d "$base/src/main/assets" ] && echo "android_merged_assets=$base/src/main/assets"
} > "$cfg/test_config.properties"

# copy-dependencies never deletes: drop the copies so a version change leaves no stale AAR
rm -rf "$out/aar-files"
