#!/bin/bash
# Run by Maven (generate-sources). Unpacks the AARs that maven-dependency-plugin copied to
# target/aar/main and target/aar/test: their classes.jar and libs/*.jar into target/classes
# (test AARs into target/test-classes); res/, AndroidManifest.xml and R.txt stay per AAR in
# target/aar/x/<aar>/. Rewrites there the library resources Debian's aapt v1 rejects, then
# compiles all resources into target/resources.ap_ and the R classes of the app and of each
# AAR with resources into target/generated-sources/r. Starts afresh each run.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/generated-sources/r $T/classes $T/test-classes
res=() pkgs=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    out=$T/classes
    if [[ $aar == $T/aar/test/* ]]; then out=$T/test-classes; fi
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d $out; fi
    done
    if [ $out = $T/classes ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ $out = $T/classes ] && [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
# aapt v1 rejects: <id name=..> (savedstate, lifecycle), a format on a re-declared android: attr
# (constraintlayout), forward references "@id/.." in layouts and the like (material).
find $T/aar/x -path '*/res/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find $T/aar/x -path '*/res/*/*.xml' ! -path '*/res/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
