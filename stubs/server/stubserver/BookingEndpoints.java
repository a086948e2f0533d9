// Part of the server stand-in (see StubServer): the endpoints of booking and paying: orders, vouchers, bookings.
package stubserver;

final class BookingEndpoints {

    private final StubServer s;

    BookingEndpoints(StubServer s) {
        this.s = s;
    }
}
