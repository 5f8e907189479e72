/* Stand-in for the QQ SDK: an error that a request answers; the stand-in account never fails. */
package com.tencent.tauth;

public class UiError {
}
