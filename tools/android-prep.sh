#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every AAR of the build into target/aar/<scope>/.  It
#  1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes (compile/runtime
#     scope) or target/test-classes (test scope), where kotlinc and surefire find them;
#  2. compiles the project's res/ together with every AAR's res/ with Debian's aapt into one
#     resources apk, and R.java for the project package and every library package
#     (--extra-packages), so that the library R classes carry that apk's IDs;
#  3. compiles those R.java files into target/classes;
#  4. writes com/android/tools/test_config.properties, which makes Robolectric load the
#     merged manifest and the resources apk.
# usage: android-prep.sh BASEDIR BUILD_DIR JAVA_HOME PACKAGE
set -euo pipefail
shopt -s nullglob
base=$1 out=$2 jhome=$3 pkg=$4
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "android-prep: needs Debian's aapt: apt-get install aapt android-framework-res" >&2
  exit 1
fi

ex=$out/aar-exploded gen=$out/generated-sources/aapt apk=$out/android/resources.ap_
# Nothing of this build is in target/classes or target/main-src yet: start clean, so that no class of an
# AAR version used before stays behind.
rm -rf "$ex" "$gen" "$out/android" "$out/classes" "$out/test-classes" "$out/main-src"
mkdir -p "$ex" "$gen" "$out/android" "$out/classes" "$out/test-classes/com/android/tools"

res=() pkgs=()
for aar in "$out"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")") d=$ex/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  dest=$out/classes
  if [ "$scope" = test ]; then dest=$out/test-classes; fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    unzip -Z1 "$jar" | grep -E '^META-INF/(.*\.kotlin_module|services/.+)$' >> "$ex/meta-inf.txt" || true
    unzip -q -o "$jar" -d "$dest"
  done
  if [ -d "$d/res" ]; then
    # Debian's aapt is aapt1 of Android 10: it knows API 29's attributes only (drop
    # android:lStar) and not the <id name=".."/> shorthand (write <item type="id" ..>).
    grep -rlZ -e 'android:lStar' -e '<id name=' "$d/res" | xargs -0r sed -i \
      -e '/android:lStar/d' -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
# Unzipping into one folder would silently overwrite files that two jars both carry.
if dups=$(sort "$ex/meta-inf.txt" | uniq -d | grep .); then
  echo "android-prep: several AAR jars carry: $dups" >&2
  exit 1
fi

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/test/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "${res[@]}" \
  --custom-package "$pkg" --extra-packages "$extra" \
  -J "$gen" -F "$apk"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar, which aapt could not
# make (android:lStar was dropped above): alias it to core's own lStar attribute.
find "$gen" -name R.java > "$out/android/r-sources.txt"
xargs -a "$out/android/r-sources.txt" sed -i -E \
  's/^( *)public static int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static int ColorStateListItem_android_lStar = \2;/'
"$jhome/bin/javac" -nowarn --release 17 -d "$out/classes" @"$out/android/r-sources.txt"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/test/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=$pkg
EOF
echo "android-prep: $(ls "$out"/aar/*/*.aar | wc -l) AARs unpacked, R classes for $pkg and ${#pkgs[@]} library packages, $apk"
# copy-dependencies never deletes: drop the copies, so that the next build sees only its own AARs.
rm -rf "$out/aar"
