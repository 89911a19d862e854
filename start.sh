#!/usr/bin/env bash
# Starts MyCompress on the device stand-in (stubs/device, Robolectric): builds once, then runs the
# phone session with the commands given as arguments, or read from standard input. The phone's shared
# storage (where outputs land) is the folder PHONE_STORAGE, by default target/phone-storage here.
set -euo pipefail
storage=$(realpath -m "${PHONE_STORAGE:-$(dirname "$0")/target/phone-storage}")
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Xmx1g \
    -Djava.library.path=app/target/native -Dphone.storage="$storage" \
    -cp "app/target/test-classes:app/target/classes:$(cat app/target/classpath.txt)" \
    com.cylenex.mycompress.device.Phone "$@"
