#!/usr/bin/env bash
# Starts the portal as the README does, uses each portlet with curl as a user would, and stops
# what it started by its process ids.
set -euo pipefail
TOMCAT=portal/target/apache-tomcat-9.0.98
java -jar stubs/target/stubs.jar 8089 & STUB_PID=$!
CATALINA_OPTS="-Dhttp.proxyHost=localhost -Dhttp.proxyPort=8089" bash $TOMCAT/bin/catalina.sh run > $TOMCAT/logs/ci.out 2>&1 &
TOMCAT_PID=$!
trap 'kill $STUB_PID $TOMCAT_PID' EXIT

BASE=http://localhost:8080
JAR=$(mktemp)
get() { curl -s -c "$JAR" -b "$JAR" -L "$BASE$(sed 's/&amp;/\&/g' <<< "$1")" "${@:2}"; }
# First URL of the page (link, form or mode option) that matches $1
url() { tr -d ' \n\t' <<< "$page" | grep -oE "\"/pluto/portal[^\"]*$1[^\"]*\"" | head -1 | tr -d '"'; }
check() { grep -q "$1" <<< "$page" || { echo "FAILED: $2"; tail -50 $TOMCAT/logs/ci.out; exit 1; }; echo "passed: $2"; }

for i in $(seq 60); do curl -sf -o /dev/null $BASE/pluto/portal && break; sleep 2; done
get /pluto/portal > /dev/null
get /pluto/j_security_check -d j_username=pluto -d j_password=pluto > /dev/null
page=$(get /pluto/portal)
check "Product Finder" "the page shows ProductFinder"
check "Shopping Cart" "the page shows ShoppingCart"
check "GIS Searcher" "the page shows GisSearcher"

page=$(get "$(url 'action=SearchProducts')" -d keywords=shoes)
check "shoes 3" "a product search lists products"
page=$(get "$(url 'AddProductToShoppingCart')")
check "One less" "adding a product puts it in the cart"

page=$(get "$(url 'GisSearcher[^/]*_edit')")
page=$(get "$(url 'action=save')" --data-urlencode "geocodeServiceName=Yahoo Maps" -d maxNumResultados=3 \
	-d hostProxy= -d portProxy=0 -d googleLicense= -d yahooLicense=ci-app-id)
check "Settings saved" "GisSearcher saves its settings"
page=$(get "$(url 'GisSearcher[^/]*_view')")
page=$(get "$(url 'action=searchProducts')" -d keywords=Santiago)
check "Santiago de Compostela" "a place search lists places from the stand-in"
echo "portal check: 7 passed, 0 failed"
