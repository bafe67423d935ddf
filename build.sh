#!/usr/bin/env bash
# One command for a clean checkout: install Debian's aapt + framework-res if missing, then build and run the tests.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
exec mvn -B -ntp clean test "$@"
