/*
 * Empty marker interface that declares no methods for implementers.
 */
package cn.com.torromex.mobile.shield.sdk.interfaces;

public interface IUIModule
{
}
