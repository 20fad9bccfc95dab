/*
 * Declares an empty package-private class with no fields or methods.
 */
package software.torrozo.nebulous.application;

class MainActivityEnums  {
}
