package kotlin

import numbers.NumbersBase

/** Facade class `kotlin.NumbersKt`; all of its members are inherited from [NumbersBase]. */
internal class NumbersKt : NumbersBase()
