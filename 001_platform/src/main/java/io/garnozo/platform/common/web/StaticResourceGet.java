/*
 * Serves static files for the HTTP server. The handler turns the request's URI path into a
 * resource path and opens it, first from a configured local folder and then from the classpath. It
 * returns the bytes with a content type chosen from the file extension. The request context must
 * carry an HttpExchange, and paths with a ".." segment are never opened. Out is the raw response;
 * a missing file yields an Out with null content.
 */
package io.garnozo.platform.common.web;

import com.sun.net.httpserver.HttpExchange;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.request.http.HttpRouteImpl;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Files;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Value;
import io.garnozo.platform.web.httpserver.HttpExchangeRequestContext;
import io.garnozo.platform.web.httpserver.HttpServerUtils;
import io.garnozo.platform.web.httpserver.RawResponse;

import java.io.IOException;
import java.io.InputStream;

public interface StaticResourceGet {
    /**
     * Has no fields; everything the handler needs comes from the HttpExchange URI.
     */
    class In extends AbstractBuildable implements Input<Out> {

        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

        @Override
        public InputType<In> getInputType() {
            return REQUEST_TYPE;
        }
    }

    /**
     * content is null when the file was not found or was refused.
     */
    class Out implements RawResponse {
        private final String contentType;
        private final byte[] content;

        private Out(String contentType, byte[] content) {
            this.contentType = contentType;
            this.content = content;
        }

        @Override
        public byte[] getContent() {
            return content;
        }

        @Override
        public String getContentType() {
            return contentType;
        }
    }

    @HandlerBinding(In.class)
    class Handler implements SimpleHandler<In, Out> {
        private static final String STATIC_PREFIX = "/static/";
        /**
         * The key is built from the package name:
         * "io.garnozo.platform.common.web.static.resources.folder".
         */
        private static final Value<String> STATIC_RESOURCE_FOLDER = AppConfig.getString(StaticResourceGet.class.getPackageName() + ".static.resources.folder");

        public Handler() {
        }

        @Override
        public void doProcess(RequestContext rc, In in, Output.Buildable<Out> out) {
            // A null exchange is rejected at once, before any path handling.
            HttpExchange exchange = Optional2.ofNullSafeCast(rc, HttpExchangeRequestContext.class)
                    .map(HttpExchangeRequestContext::getHttpExchange).get();

            if (exchange == null) {
                throw new RynsException("Invalid");
            }

            String filePath = HttpServerUtils.uriPath(exchange);

            // The app prefix is removed entirely. Paths under "/static/" and "/favicon.ico" lose
            // only their leading slash, so "/static/app.js" becomes "static/app.js" and keeps the
            // static folder in the resource path. Any other path keeps its leading slash.
            if (filePath.startsWith(HttpRouteImpl.APP_PREFIX)) {
                filePath = filePath.substring(HttpRouteImpl.APP_PREFIX.length());
            } else if (filePath.startsWith(STATIC_PREFIX) || filePath.equals("/favicon.ico")) {
                filePath = filePath.substring(1);
            }

            // The stream is opened before the type is chosen. The type depends only on filePath,
            // so a missing file still gets one.
            InputStream fileStream = getInputStream(rc, filePath);
            String contentType;
            // Suffixes are tested in this order. Anything unmatched, including a path with no
            // extension, is served as text/html. ".ico" is the only type sent without a charset.
            if (filePath.endsWith(".js")) {
                contentType = "text/javascript; charset=UTF-8";
            } else if (filePath.endsWith(".css")) {
                contentType = "text/css; charset=UTF-8";
            } else if (filePath.endsWith(".svg")) {
                contentType = "image/svg+xml; charset=UTF-8";
            } else if (filePath.endsWith(".png")) {
                contentType = "image/png; charset=UTF-8";
            } else if (filePath.endsWith(".woff2")) {
                contentType = "font/woff2; charset=UTF-8";
            } else if (filePath.endsWith(".woff")) {
                contentType = "font/woff; charset=UTF-8";
            } else if (filePath.endsWith(".ttf")) {
                contentType = "font/ttf; charset=UTF-8";
            } else if (filePath.endsWith(".ico")) {
                contentType = "image/x-icon";
            } else {
                contentType = "text/html; charset=UTF-8";
            }

            if (fileStream != null) {
                // The try-with-resources closes the stream after reading, including when
                // readAllBytes fails; the read error is wrapped in RynsException.
                try (fileStream) {
                    out.body.set(new Out(contentType, fileStream.readAllBytes()));
                    out.addSuccessResponseCode(rc, in);
                } catch (IOException e) {
                    throw new RynsException(e);
                }
            } else {
                // Both a missing file and a path rejected for "..", which returns null, end here: a
                // body without bytes, which the raw writer answers with 404.
                out.body.set(new Out(contentType, null));
            }
        }

        /**
         * Refuses parent segments first, then tries the local folder only when the setting is
         * non-empty, and falls back to the classpath when the local lookup returns null. The
         * folder and path are joined with no separator added. For example, "/srv/web/" plus
         * "static/app.js" gives "/srv/web/static/app.js", so the folder needs a trailing separator
         * for paths without a leading slash.
         */
        private InputStream getInputStream(RequestContext rc, String filePath) {
            if (hasParentSegment(filePath)) {
                return null;
            }

            if (!Strings.isNullOrEmpty(STATIC_RESOURCE_FOLDER.get())) {
                InputStream is = Files.LOCAL.getInputStream(STATIC_RESOURCE_FOLDER.get(rc) + filePath);
                if (is != null) {
                    return is;
                }
            }

            return Files.CLASSPATH.getInputStream(filePath);
        }

        /**
         * Splits on runs of forward or back slashes, so both "a/../b" and "a\..\b" are refused.
         * Only a segment equal to ".." counts, so "..x" or "a..b" pass.
         */
        private static boolean hasParentSegment(String filePath) {
            for (String segment : filePath.split("[/\\\\]+")) {
                if (segment.equals("..")) {
                    return true;
                }
            }
            return false;
        }
    }
}
