package com.sylevik.sdk.internal;

import java.util.HashMap;

/** String to string map that an api request is kept in. */
class SyleVikMap extends HashMap<String, String> {
}
