/*
 * Turns relative URLs into absolute ones. IsAbsUrl decides whether a string already starts with a
 * scheme prefix. The two ToAbsUrl overloads put a scheme and host in front of a path. JoinUrl
 * resolves a relative link against a base URL: it splits both paths into segments, lets
 * joinPathParts apply the "." and ".." segments, and hands the rebuilt path to ToAbsUrl. The
 * methods keep no state of their own beyond the public separator and protocol fields they read.
 */
package com.zalnolia.todayprice.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 处理URL数据相关的工具类
 *
 */
public class UrlUtils {

    public static String PROTOCOL_SEPARATOR = "://";
    public static String SEPARATOR = "/";

    public static String PROTOCOL_HTTP = "http";

    // 判断URL是否绝对路径
    public static final boolean IsAbsUrl(String url) {
        if (!StringUtils.IsNullOrEmpty(url)) {
            return Pattern.matches("^\\w*" + PROTOCOL_SEPARATOR + ".*", url);
        }
        return false;
    }

    // 转换为绝对路径
    public static final String ToAbsUrl(String protocol, String domain, String url) {
        if (!IsAbsUrl(url)) {
            String result = protocol + PROTOCOL_SEPARATOR + domain + SEPARATOR;
            if (!StringUtils.IsNullOrEmpty(url)) {
                result += StringUtils.TrimStart(url, SEPARATOR);
            }
            url = result;
        }
        return url;
    }

    // 转换为绝对路径，默认采用HTTP协议
    public static final String ToAbsUrl(String rootUrl, String url) {
        if (IsAbsUrl(rootUrl)) {
            return StringUtils.TrimEnd(rootUrl, SEPARATOR) + SEPARATOR
                    + (StringUtils.IsNullOrEmpty(url) ? "" : StringUtils.TrimStart(url, SEPARATOR));
        }
        return ToAbsUrl(PROTOCOL_HTTP, rootUrl, url);
    }

    /**
     * 相对路径转换成绝对路径
     *
     * @param sourceUrl
     *            原URL地址，应该是个绝对的路径
     * @param joinUrl
     *            需要连接的地址，可以是绝对路径和相对路径
     * @return 返回一个绝对的路径
     */
    public static final String JoinUrl(String sourceUrl, String joinUrl) {
        // An empty source returns joinUrl untouched and an empty joinUrl returns the source. An
        // absolute joinUrl is kept as is, and a source that URI cannot parse returns the relative
        // joinUrl unchanged.
        if (!StringUtils.IsNullOrEmpty(sourceUrl)) {
            if (StringUtils.IsNullOrEmpty(joinUrl)) {
                joinUrl = sourceUrl;
            } else {
                if (!IsAbsUrl(joinUrl)) {
                    URI uri = null;
                    try {
                        uri = new URI(sourceUrl);
                    } catch (URISyntaxException e) {
                        return joinUrl;
                    }

                    // 保留端口（及用户信息），不能只取主机名
                    String domain = uri.getRawAuthority();

                    // A link starting with "/" replaces the whole source path but keeps the
                    // source's scheme and authority.
                    if (joinUrl.startsWith(SEPARATOR)) {
                        joinUrl = ToAbsUrl(uri.getScheme(), domain, joinUrl);
                    } else {
                        String path = uri.getPath();
                        if (path.startsWith(SEPARATOR)) {
                            path = path.substring(SEPARATOR.length());
                        }
                        // When the path does not end in "/", its last segment is treated as a file
                        // name and dropped, so "a/b/c.html" becomes the base "a/b".
                        if (!path.endsWith(SEPARATOR)) {
                            int lastSeparator = path.lastIndexOf(SEPARATOR);
                            if (lastSeparator == -1) {
                                path = "";
                            } else {
                                path = path.substring(0, lastSeparator);
                            }
                        }
                        List<String> paths = new ArrayList<String>();
                        paths = joinPathParts(paths, path.split(SEPARATOR));
                        paths = joinPathParts(paths, joinUrl.split(SEPARATOR));

                        path = StringUtils.Join(paths, SEPARATOR);
                        // split drops the trailing empty segment, so a trailing "/" on the link
                        // has to be put back here.
                        if (joinUrl.endsWith(SEPARATOR)) {
                            path += SEPARATOR;
                        }
                        joinUrl = ToAbsUrl(uri.getScheme(), domain, path);
                    }
                }
            }
        }
        return joinUrl;
    }

    /**
     * A segment made only of n dots removes n-1 entries. So "" and "." change nothing, which makes
     * empty and current-directory segments vanish, and ".." removes one. A removal larger than the
     * list is ignored, so "../x" at the root becomes "x". All other segments are appended. The
     * result may be a subList view, so callers must use the returned list.
     */
    private static final List<String> joinPathParts(List<String> paths, String[] parts) {
        for (String part : parts) {
            if (part.matches("^\\.*$")) {
                int c = part.length() - 1;
                if (c > 0 && paths.size() >= c) {
                    c = paths.size() - c;
                    if (c >= 0) {
                        paths = paths.subList(0, c);
                    } else {
                        paths.clear();
                    }
                }
            } else {
                paths.add(part);
            }
        }
        return paths;
    }
}
