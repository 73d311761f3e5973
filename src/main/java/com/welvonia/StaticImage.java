/*
 * A package-private holder for one static string, blogUrl, shared across the package.
 */
package com.welvonia;

final class StaticImage
{
	static String blogUrl;
}
