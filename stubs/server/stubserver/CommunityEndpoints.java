// Part of the server stand-in (see StubServer): the endpoints of the community: posts, replies, my posts, replies and collected posts.
package stubserver;

final class CommunityEndpoints {

    private final StubServer s;

    CommunityEndpoints(StubServer s) {
        this.s = s;
    }
}
