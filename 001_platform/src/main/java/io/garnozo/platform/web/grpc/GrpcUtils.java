/*
 * Empty interface that declares no members in the gRPC package.
 */
package io.garnozo.platform.web.grpc;

public interface GrpcUtils {
}
