#!/usr/bin/env bash
# Starts the app under Robolectric: MainActivity through MainApplication, then StorybookActivity
# through StorybookApplication, printing what each screen holds.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/prepare.sh
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>&1 \
    | grep -E '^(MainActivity|StorybookActivity) \(|^  '
