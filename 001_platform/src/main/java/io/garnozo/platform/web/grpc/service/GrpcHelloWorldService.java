/*
 * Carries GrpcServiceBinding but does not implement GrpcService, so scans drop it.
 */
package io.garnozo.platform.web.grpc.service;

import io.garnozo.platform.web.grpc.GrpcServiceBinding;

@GrpcServiceBinding
public class GrpcHelloWorldService  {

}
