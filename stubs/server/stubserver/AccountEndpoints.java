// Part of the server stand-in (see StubServer): the endpoints of the account jobs: registering, the bank card, the static pages.
package stubserver;

final class AccountEndpoints {

    private final StubServer s;

    AccountEndpoints(StubServer s) {
        this.s = s;
    }
}
