/*
 * Empty marker interface that declares no methods for implementors to provide.
 */
package com.dranotia.ctt.transport;

public interface AsyncResourceInfo
{
}
