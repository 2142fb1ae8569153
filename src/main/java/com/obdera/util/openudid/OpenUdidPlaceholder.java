/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obdera.util.openudid;

class OpenUdidPlaceholder {

}
