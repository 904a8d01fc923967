#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) with the R source dir as $1.
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (runtime) and
# target/aar-test (test only): their classes.jar and libs/*.jar go to target/classes
# or target/test-classes. Then aapt makes R.java for the app and for each AAR with
# resources (androidx.core left out: its R is in src/main/java) plus target/resources.ap_,
# and Robolectric's test_config.properties is written with this clone's absolute paths.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
gen=$1
rm -rf "$gen" "$target/aar-x"
mkdir -p "$gen" "$target/aar-x" "$target/classes" "$target/test-classes/com/android/tools"

unpack() { # unpack <aar dir> <classes dir>
  local aar x jar pkg
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    x=$target/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && [ "$2" = "$target/classes" ]; then
      res+=(-S "$x/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
      [ "$pkg" = androidx.core ] || pkgs+=("$pkg")
    fi
  done
}
res=() pkgs=()
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

args=(package -f -m -J "$gen" -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}"
      -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay -F "$target/resources.ap_")
[ ${#pkgs[@]} -gt 0 ] && args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
[ -d "$root/src/main/assets" ] && args+=(-A "$root/src/main/assets")
aapt "${args[@]}"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.android.spaqall
PROPS
