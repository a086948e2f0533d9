#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin at generate-sources, from the project root):
# puts the classes of each AAR that the dependency plugin copied on the class paths, then has
# Debian's aapt make R.java and the resources APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aars/res"

unpack() { # unpack <aar> <classes dir>
	local tmp
	tmp=$(mktemp -d)
	unzip -q -o "$1" -d "$tmp"
	if [ -f "$tmp/classes.jar" ]; then
		# Exit code 11: nothing but META-INF in the jar (support-v4 itself only brings the others).
		unzip -q -o "$tmp/classes.jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]
	fi
	if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
		local name
		name=$(basename "$1" .aar)
		rm -rf "$target/aars/res/$name"
		cp -r "$tmp/res" "$target/aars/res/$name"
		if [ -s "$tmp/R.txt" ]; then
			sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -n 1 >> "$target/aars/packages"
		fi
	fi
	rm -rf "$tmp"
}

: > "$target/aars/packages"
for aar in "$target"/aars/main/*.aar; do
	[ -e "$aar" ] && unpack "$aar" "$target/classes"
done
for aar in "$target"/aars/test/*.aar; do
	[ -e "$aar" ] && unpack "$aar" "$target/test-classes"
done

args=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res)
for res in "$target"/aars/res/*; do
	[ -d "$res" ] && args+=(-S "$res")
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
packages=$(sort -u "$target/aars/packages" | paste -sd: -)
[ -n "$packages" ] && args+=(--extra-packages "$packages")
aapt "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"
# The project writes its own com.prilavex.Manifest (the permission that the manifest declares).
rm -f "$target/generated-sources/r/com/prilavex/Manifest.java"
