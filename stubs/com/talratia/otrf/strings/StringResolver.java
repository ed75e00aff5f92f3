package com.talratia.otrf.strings;

/**
 * Stand-in for the TAS library's resolver of its hidden strings. The library keeps their text from a
 * reader and this stand-in has none, so it resolves nothing and DiagnosticMessage keeps its blank
 * default.
 */
final class StringResolver {
  static String resolve(String text) {
    return null;
  }
}
