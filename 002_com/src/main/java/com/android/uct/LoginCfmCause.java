/*
 * Empty marker interface; abstract is redundant, since every Java interface is implicitly
 * abstract.
 */
package com.android.uct;

public abstract interface LoginCfmCause
{
}
