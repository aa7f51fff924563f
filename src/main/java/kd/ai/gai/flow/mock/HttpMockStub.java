/*
 * Callback that turns one recorded HttpMockRequest into the HttpMockResponse an iscmock connection
 * returns; HttpMock.begin binds it to the current thread.
 */
package kd.ai.gai.flow.mock;

public interface HttpMockStub {
    
    HttpMockResponse handle(HttpMockRequest req);

}
