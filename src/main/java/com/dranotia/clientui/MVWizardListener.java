/*
 * Callback interface for objects that follow a wizard's opening and closing.
 */
package com.dranotia.clientui;

public interface MVWizardListener
{
	public void wizardOpening(MVWizard w);
	/**
	 * MVWizard calls this later, via invokeLater, after Cancel is pressed or the window is closed.
	 */
	public void wizardClosing(MVWizard w);
}
