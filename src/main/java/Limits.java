/**
 * Shared integer constants: two fixed limits, 32 and 48, and a third scaled from 25 by Game.scale.
 */
interface Limits {
    int firstLimit = initFirstLimit();
    int secondLimit = initSecondLimit();
    int thirdLimit = Game.scale(25);

    static int initFirstLimit() {
        return 32;
    }

    static int initSecondLimit() {
        return 48;
    }
}
