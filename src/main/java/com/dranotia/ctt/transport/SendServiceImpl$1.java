/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package com.dranotia.ctt.transport;

class SendServiceImpl$1
{
}
