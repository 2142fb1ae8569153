/*
 * Has no fields, so an instance carries no views and only marks a row.
 */
package com.obdera.adapter;

class PlaceholderHolder {

}
