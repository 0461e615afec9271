#!/usr/bin/env bash
# Starts the app under Robolectric: launches the manifest's launcher activity, prints what the
# screen shows and saves it as target/app-start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
