/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranotia.lst.conduits;

class UDPAdapter$1
{
}
