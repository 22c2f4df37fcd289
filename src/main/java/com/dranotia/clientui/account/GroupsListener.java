/*
 * Callback a GroupsTablePanel invokes, passing itself, when its value changes.
 */
package com.dranotia.clientui.account;

public interface 
	GroupsListener 
{
void valueChanged(GroupsTablePanel source);
}
