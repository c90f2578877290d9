#!/usr/bin/env bash
# Puts the classes of each AAR that Maven copied to target/aars on the class path (androidx.test's
# on the test class path), then has aapt make R and target/resources.ap_ from the app's res and
# the AARs' res. $1: the framework-res.apk to link against.
set -eu
cd "$(dirname "$0")"
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
for a in $(find $t/aars -name '*.aar' | sort); do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  out=$t/classes
  case "$a" in */androidx/test/*) out=$t/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 reads <id name="x"/> only as <item type="id" name="x"/>, and no format on android: attrs
    grep -rlZ -e '<id name' -e 'format="[^"]*" name="android:' "$d/res" | xargs -0r sed -i -E \
      -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' -e 's/format="[^"]*" (name="android:)/\1/g'
    # and it wants the ids that material's layouts name before they declare them
    res+=(-S "$d/res")
    case "$d" in */material-*)
      mkdir -p "$d/ids/values"
      sed -nE '1i <resources>
        s/^int id ([^ ]+) .*/<item type="id" name="\1"\/>/p
        $a </resources>' "$d/R.txt" > "$d/ids/values/ids.xml"
      res+=(-S "$d/ids") ;;
    esac
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res "${res[@]}" -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
