#!/usr/bin/env bash
# Build step run by maven-antrun in generate-sources (see pom.xml):
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aars (target/test-aars for tests):
#     its classes.jar and libs/*.jar go into target/classes (target/test-classes), its res/ to aapt;
#  2. makes the app's R (and the R of each library package that reads its own R) with Debian's aapt1,
#     and the resource APK that Robolectric loads;
#  3. compiles the R$ classes of library packages that src/main/java holds;
#  4. makes the tracking library's keystore asset;
#  5. writes Robolectric's test_config.properties.
set -euo pipefail
framework="$1"
bcprov="$2"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

# Packages whose R src/main/java holds, numbers included: aapt makes no second R for them.
own_r="androidx.recyclerview androidx.lifecycle.runtime com.velvonex.charts"

unpack() { # aar, classes dir
  local aar="$1" out="$t/aar/$(basename "$1" .aar)"
  mkdir -p "$out"
  unzip -qo "$aar" -d "$out"
  for j in "$out"/classes.jar "$out"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  return 0
}

res_dirs=(src/main/res)
packages=()
for aar in "$t"/aars/*.aar; do
  unpack "$aar" "$t/classes"
  out="$t/aar/$(basename "$aar" .aar)"
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    # aapt1 (API 29) lacks what aapt2 accepts: drop android:lStar, <macro> and format= on android: attrs;
    # write <id name=.../> as <item type="id" .../>.
    find "$out/res" -name '*.xml' -print0 | xargs -0 sed -i -E \
      -e '/android:lStar/d' \
      -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#' \
      -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#' \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#' \
      -e '/<macro /d'
    res_dirs+=("$out/res")
  fi
  if [ -s "$out/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
    case " $own_r " in *" $pkg "*) ;; *) packages+=("$pkg") ;; esac
  fi
done
for aar in "$t"/test-aars/*.aar; do
  [ -f "$t/aars/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

# An @id/x used before its @+id/x in the same layout: aapt1 needs the id declared in values.
mkdir -p "$t/aar/ids/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "${res_dirs[@]}" | sed 's#@+id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$t/aar/ids/values/ids.xml"
res_dirs+=("$t/aar/ids")

# The R$ classes of those packages, compiled on their own: next to the libraries that name them as members
# of an R class, javac would not write them (pom.xml leaves them out of the main compile).
own_r_sources=()
for pkg in $own_r; do own_r_sources+=(src/main/java/${pkg//.//}/R\$*.java); done
javac -nowarn -d "$t/classes" "${own_r_sources[@]}"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
# The tracking library's default keystore (DorriBexClient opens it): a key pair made here, none from elsewhere.
mkdir -p "$t/assets/dorribex"
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets/"
[ -f "$t/assets/dorribex/dorribex_keystore.bks" ] || keytool -genkeypair -alias iotcert -keyalg RSA -keysize 2048 \
  -dname CN=dorribex -validity 3650 -storetype BKS -keystore "$t/assets/dorribex/dorribex_keystore.bks" \
  -storepass KEYSTORE_PASSWORD -keypass KEYSTORE_PASSWORD \
  -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath "$bcprov" >/dev/null 2>&1
assets=(-A "$t/assets")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $(printf -- "-S %s " "${res_dirs[@]}") "${assets[@]}" \
  -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" \
  -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.pelvenor.sp
EOF
