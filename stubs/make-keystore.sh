#!/bin/sh
# Makes the backend stand-in's TLS key and the trust store of the tests and the start (skipped when present).
#   $1 = keytool, $2 = output folder
set -eu
KEYTOOL="$1"; OUT="$2"; PW=changeit
if [ -f "$OUT/standin.p12" ] && [ -f "$OUT/standin-trust.p12" ]; then exit 0; fi
mkdir -p "$OUT"
rm -f "$OUT/standin.p12" "$OUT/standin-trust.p12" "$OUT/standin.crt"
"$KEYTOOL" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=sdk.sdkhost.example, O=backend stand-in" \
  -ext "SAN=dns:sdk.sdkhost.example,dns:sdk2.sdkhost.example,dns:sdk.sdkhost3.example,dns:sdk.sdkhost4.example,dns:sdk.privirix.com,dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$OUT/standin.p12" -storepass "$PW" -keypass "$PW"
"$KEYTOOL" -exportcert -rfc -alias standin -keystore "$OUT/standin.p12" -storepass "$PW" -file "$OUT/standin.crt"
"$KEYTOOL" -importcert -noprompt -alias standin -file "$OUT/standin.crt" \
  -storetype PKCS12 -keystore "$OUT/standin-trust.p12" -storepass "$PW"
