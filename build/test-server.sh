#!/usr/bin/env bash
# Makes what the JVM needs to reach the stand-in api.example server (stubs/standin/ApiServer.java):
# $1/api-example.p12, a key and self-signed certificate for CN=api.example (SAN dns:api.example)
# that serves as both the key store (server side) and the trust store (app side), and
# $1/test-hosts, the hosts file that maps api.example to 127.0.0.1 (-Djdk.net.hosts.file).
set -euo pipefail
target="$1"
mkdir -p "$target"
if [ ! -f "$target/api-example.p12" ]; then
  keytool -genkeypair -alias api.example -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=api.example -ext SAN=dns:api.example -storetype PKCS12 \
    -keystore "$target/api-example.p12" -storepass changeit -keypass changeit
fi
printf '127.0.0.1 api.example\n127.0.0.1 localhost\n' > "$target/test-hosts"
