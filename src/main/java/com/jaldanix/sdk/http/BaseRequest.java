/*
 * Abstract base type holding a single private string field, text.
 */
package com.jaldanix.sdk.http;

public abstract class BaseRequest
{
  private String text;
}
