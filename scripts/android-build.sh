#!/usr/bin/env bash
# Part of the Maven build (generate-sources): puts the classes of the AAR libraries on the class
# paths and has Debian's aapt make the R classes and target/resources.ap_ for Robolectric.
set -euo pipefail
T=target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=() packages=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out="$T/classes"
    if [[ $aar == */test/* ]]; then
        [[ -e $T/aar/main/$name.aar ]] && continue
        out="$T/test-classes"
    fi
    dir="$T/aar/x/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [[ -f $j ]] && (cd "$out" && jar xf "$OLDPWD/$j")
    done
    if [[ $aar == */main/* && -d $dir/res ]]; then
        # aapt v1 does not read <id name="x"/>
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [[ $aar == */main/* ]]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
