/*
 * Wraps a gRPC call's metadata as authentication data, so authentication can look up credentials
 * by header name.
 */
package io.garnozo.platform.web.grpc;

import io.grpc.Metadata;
import io.garnozo.platform.core.authentication.AuthenticationData;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

class GrpcAuthenticationData implements AuthenticationData {
    private final Metadata metadata;

    private GrpcAuthenticationData(Metadata metadata) {
        this.metadata = metadata;
    }

    public static GrpcAuthenticationData of(Metadata headers) {
        return new GrpcAuthenticationData(headers);
    }

    @Override
    public <T> T getValue(RequestContext rc, String name, Param<T> param) {
        // Looks up the header under an ASCII key, so an absent header gives null; gRPC rejects
        // ASCII keys whose names end in -bin.
        return Utils.castOrNull(metadata.get(Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER)));
    }
}
