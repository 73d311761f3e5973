/*
 * Callback contract for a finished blog-list request, delivered either alone or with image bytes
 * keyed by each blog.
 */
package com.welvonia.api.methods;

import com.welvonia.model.Blog;

import java.util.HashMap;

public interface ActiveBlogsMethodListener {

    void activeBlogsMethodCompleted(Blog[] result);

    void activeBlogsMethodCompleted(Blog[] result, HashMap<Blog, byte[]> blogImages);

}
