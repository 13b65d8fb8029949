/**
 * The values come from static methods, so the fields are not compile-time constants, and reading
 * one initializes the interface instead of copying the literal.
 */
interface BeginValues {
	static int beginFirstValue() {
		return 10;
	}
	int beginFirst = beginFirstValue();
	static int beginSecondValue() {
		return 10;
	}
	int beginSecond = beginSecondValue();
	static int beginThirdValue() {
		return 8;
	}
	int beginThird = beginThirdValue();
	static int beginFourthValue() {
		return 96;
	}
	int beginFourth = beginFourthValue();
	static int beginFifthValue() {
		return 32;
	}
	int beginFifth = beginFifthValue();
}
