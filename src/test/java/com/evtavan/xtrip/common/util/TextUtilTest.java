/*
 * Pins down, with JUnit 4 assertions, how the static helpers of TextUtil in the same package treat
 * mixed Cyrillic and Latin text. Most cases target translationRequired. They expect true for
 * strings dominated by Latin letters, and false for Cyrillic-dominated fare-rule text, bare
 * markup, digits, punctuation, the empty string and null. The remaining cases fix that clean
 * erases markup tags, the ↵ mark and a lone hyphen, and that split returns null for null input.
 * The tests share no state and need no call order, so each one can run alone.
 */
package com.evtavan.xtrip.common.util;

import org.junit.Assert;
import org.junit.Test;

/**
 * Final and stateless: every test calls TextUtil directly with literal input, so a new case needs
 * no setup, teardown or fixtures.
 */
public final class TextUtilTest {
    /**
     * Guards the null path: translationRequired must return false rather than throw, because an
     * exception would fail this test before assertFalse is reached.
     */
    @Test
    public void translationRequiredDoesntCrashIfParameterIsNull() {
        // Null is treated like text with nothing to translate, the same answer the empty and
        // whitespace-only strings get further down.
        Assert.assertFalse(TextUtil.translationRequired(null));
    }

    /**
     * First fixes where the Latin share flips the answer on a nine-letter sample, then checks
     * every single letter of both alphabets on its own.
     */
    @Test
    public void translationRequiredDefaultScenario() {
        // This and the following nine assertions each pass nine letters joined by single spaces.
        // The sequence starts all Cyrillic (the escapes lie in the Cyrillic block of Unicode) and
        // swaps one letter per step for the Latin Z, so reading down shows exactly where the
        // answer changes.
        Assert.assertFalse(TextUtil.translationRequired("\u0411 \u0411 \u0411 \u0411 \u0411 \u0413 \u0413 \u0413 \u0413"));
        Assert.assertFalse(TextUtil.translationRequired("\u0411 \u0411 \u0411 \u0411 \u0411 \u0413 \u0413 \u0413 Z"));
        Assert.assertFalse(TextUtil.translationRequired("\u0411 \u0411 \u0411 \u0411 \u0411 \u0413 \u0413 Z Z"));
        Assert.assertFalse(TextUtil.translationRequired("\u0411 \u0411 \u0411 \u0411 \u0411 \u0413 Z Z Z"));
        // Five Cyrillic letters against four Latin ones: still false, since Cyrillic holds the
        // majority.
        Assert.assertFalse(TextUtil.translationRequired("\u0411 \u0411 \u0411 \u0411 \u0411 Z Z Z Z"));
        // Four Cyrillic against five Latin also stays false, so a bare Latin majority is not
        // enough to require translation; any change that flips this case has moved the threshold.
        Assert.assertFalse(TextUtil.translationRequired("\u0411 \u0411 \u0411 \u0411 Z Z Z Z Z"));
        // First true case: three Cyrillic and six Latin. Measured over the nine letters, the
        // cut-off therefore lies above 5 of 9 Latin (about 56%) and no higher than 6 of 9 (about
        // 67%). The spaces are identical in both strings, so they cannot account for the
        // difference.
        Assert.assertTrue(TextUtil.translationRequired("\u0411 \u0411 \u0411 Z Z Z Z Z Z"));
        Assert.assertTrue(TextUtil.translationRequired("\u0411 \u0411 Z Z Z Z Z Z Z"));
        // Eight Latin letters to one Cyrillic letter: well past the cut-off found above, true.
        Assert.assertTrue(TextUtil.translationRequired("\u0411 Z Z Z Z Z Z Z Z"));
        // All nine letters Latin, the far end of the scale, which must be true.
        Assert.assertTrue(TextUtil.translationRequired("Z Z Z Z Z Z Z Z Z"));
        // From here each ASCII letter is checked alone, lower case first. A one-letter Latin
        // string is 1 of 1 Latin, so every one must be true, which rules out any rule that needs
        // more than one Latin letter before answering true.
        Assert.assertTrue(TextUtil.translationRequired("a"));
        Assert.assertTrue(TextUtil.translationRequired("b"));
        Assert.assertTrue(TextUtil.translationRequired("c"));
        Assert.assertTrue(TextUtil.translationRequired("d"));
        Assert.assertTrue(TextUtil.translationRequired("e"));
        Assert.assertTrue(TextUtil.translationRequired("f"));
        Assert.assertTrue(TextUtil.translationRequired("g"));
        Assert.assertTrue(TextUtil.translationRequired("h"));
        Assert.assertTrue(TextUtil.translationRequired("i"));
        Assert.assertTrue(TextUtil.translationRequired("j"));
        Assert.assertTrue(TextUtil.translationRequired("k"));
        Assert.assertTrue(TextUtil.translationRequired("l"));
        Assert.assertTrue(TextUtil.translationRequired("m"));
        Assert.assertTrue(TextUtil.translationRequired("n"));
        Assert.assertTrue(TextUtil.translationRequired("o"));
        Assert.assertTrue(TextUtil.translationRequired("p"));
        Assert.assertTrue(TextUtil.translationRequired("q"));
        Assert.assertTrue(TextUtil.translationRequired("r"));
        Assert.assertTrue(TextUtil.translationRequired("s"));
        Assert.assertTrue(TextUtil.translationRequired("t"));
        Assert.assertTrue(TextUtil.translationRequired("u"));
        Assert.assertTrue(TextUtil.translationRequired("v"));
        Assert.assertTrue(TextUtil.translationRequired("w"));
        Assert.assertTrue(TextUtil.translationRequired("x"));
        Assert.assertTrue(TextUtil.translationRequired("y"));
        Assert.assertTrue(TextUtil.translationRequired("z"));
        // Upper case must behave like lower case, so the Latin test cannot be limited to one case
        // range.
        Assert.assertTrue(TextUtil.translationRequired("A"));
        Assert.assertTrue(TextUtil.translationRequired("B"));
        Assert.assertTrue(TextUtil.translationRequired("C"));
        Assert.assertTrue(TextUtil.translationRequired("D"));
        Assert.assertTrue(TextUtil.translationRequired("E"));
        Assert.assertTrue(TextUtil.translationRequired("F"));
        Assert.assertTrue(TextUtil.translationRequired("G"));
        Assert.assertTrue(TextUtil.translationRequired("H"));
        Assert.assertTrue(TextUtil.translationRequired("I"));
        Assert.assertTrue(TextUtil.translationRequired("J"));
        Assert.assertTrue(TextUtil.translationRequired("K"));
        Assert.assertTrue(TextUtil.translationRequired("L"));
        Assert.assertTrue(TextUtil.translationRequired("M"));
        Assert.assertTrue(TextUtil.translationRequired("N"));
        Assert.assertTrue(TextUtil.translationRequired("O"));
        Assert.assertTrue(TextUtil.translationRequired("P"));
        Assert.assertTrue(TextUtil.translationRequired("Q"));
        Assert.assertTrue(TextUtil.translationRequired("R"));
        Assert.assertTrue(TextUtil.translationRequired("S"));
        Assert.assertTrue(TextUtil.translationRequired("T"));
        Assert.assertTrue(TextUtil.translationRequired("U"));
        Assert.assertTrue(TextUtil.translationRequired("V"));
        Assert.assertTrue(TextUtil.translationRequired("W"));
        Assert.assertTrue(TextUtil.translationRequired("X"));
        Assert.assertTrue(TextUtil.translationRequired("Y"));
        Assert.assertTrue(TextUtil.translationRequired("Z"));
        // Each Cyrillic letter alone, lower case then upper case, must give false, the mirror of
        // the single Latin letters above: 0 of 1 letters is Latin.
        Assert.assertFalse(TextUtil.translationRequired("а"));
        Assert.assertFalse(TextUtil.translationRequired("б"));
        Assert.assertFalse(TextUtil.translationRequired("в"));
        Assert.assertFalse(TextUtil.translationRequired("г"));
        Assert.assertFalse(TextUtil.translationRequired("д"));
        Assert.assertFalse(TextUtil.translationRequired("е"));
        // ё sits outside the contiguous а to я code range (U+0451 against U+0430 to U+044F), so it
        // needs its own case; a plain range check on а..я would not cover it.
        Assert.assertFalse(TextUtil.translationRequired("ё"));
        Assert.assertFalse(TextUtil.translationRequired("ж"));
        Assert.assertFalse(TextUtil.translationRequired("з"));
        Assert.assertFalse(TextUtil.translationRequired("и"));
        Assert.assertFalse(TextUtil.translationRequired("к"));
        Assert.assertFalse(TextUtil.translationRequired("л"));
        Assert.assertFalse(TextUtil.translationRequired("м"));
        Assert.assertFalse(TextUtil.translationRequired("н"));
        Assert.assertFalse(TextUtil.translationRequired("о"));
        Assert.assertFalse(TextUtil.translationRequired("п"));
        Assert.assertFalse(TextUtil.translationRequired("р"));
        Assert.assertFalse(TextUtil.translationRequired("с"));
        Assert.assertFalse(TextUtil.translationRequired("т"));
        Assert.assertFalse(TextUtil.translationRequired("у"));
        Assert.assertFalse(TextUtil.translationRequired("ф"));
        Assert.assertFalse(TextUtil.translationRequired("х"));
        Assert.assertFalse(TextUtil.translationRequired("ц"));
        Assert.assertFalse(TextUtil.translationRequired("ч"));
        Assert.assertFalse(TextUtil.translationRequired("ш"));
        Assert.assertFalse(TextUtil.translationRequired("щ"));
        Assert.assertFalse(TextUtil.translationRequired("э"));
        Assert.assertFalse(TextUtil.translationRequired("ю"));
        Assert.assertFalse(TextUtil.translationRequired("я"));
        // ь and ъ follow я in this list but lie inside the а to я range; they must still count as
        // Cyrillic letters, not as symbols.
        Assert.assertFalse(TextUtil.translationRequired("ь"));
        Assert.assertFalse(TextUtil.translationRequired("ъ"));
        // Upper-case Cyrillic must be false as well, so the check cannot depend on letter case in
        // either alphabet.
        Assert.assertFalse(TextUtil.translationRequired("А"));
        Assert.assertFalse(TextUtil.translationRequired("Б"));
        Assert.assertFalse(TextUtil.translationRequired("В"));
        Assert.assertFalse(TextUtil.translationRequired("Г"));
        Assert.assertFalse(TextUtil.translationRequired("Д"));
        Assert.assertFalse(TextUtil.translationRequired("Е"));
        // Ё likewise lies outside the contiguous А to Я range (U+0401 against U+0410 to U+042F),
        // so the upper-case form gets its own check too.
        Assert.assertFalse(TextUtil.translationRequired("Ё"));
        Assert.assertFalse(TextUtil.translationRequired("Ж"));
        Assert.assertFalse(TextUtil.translationRequired("З"));
        Assert.assertFalse(TextUtil.translationRequired("И"));
        Assert.assertFalse(TextUtil.translationRequired("К"));
        Assert.assertFalse(TextUtil.translationRequired("Л"));
        Assert.assertFalse(TextUtil.translationRequired("М"));
        Assert.assertFalse(TextUtil.translationRequired("Н"));
        Assert.assertFalse(TextUtil.translationRequired("О"));
        Assert.assertFalse(TextUtil.translationRequired("П"));
        Assert.assertFalse(TextUtil.translationRequired("Р"));
        Assert.assertFalse(TextUtil.translationRequired("С"));
        Assert.assertFalse(TextUtil.translationRequired("Т"));
        Assert.assertFalse(TextUtil.translationRequired("У"));
        Assert.assertFalse(TextUtil.translationRequired("Ф"));
        Assert.assertFalse(TextUtil.translationRequired("Х"));
        Assert.assertFalse(TextUtil.translationRequired("Ц"));
        Assert.assertFalse(TextUtil.translationRequired("Ч"));
        Assert.assertFalse(TextUtil.translationRequired("Ш"));
        Assert.assertFalse(TextUtil.translationRequired("Щ"));
        Assert.assertFalse(TextUtil.translationRequired("Э"));
        Assert.assertFalse(TextUtil.translationRequired("Ю"));
        Assert.assertFalse(TextUtil.translationRequired("Я"));
        Assert.assertFalse(TextUtil.translationRequired("Ь"));
        Assert.assertFalse(TextUtil.translationRequired("Ъ"));
    }

    /**
     * Feeds Russian fare-rule text, full blocks and small fragments, often with HTML tags and
     * Latin codes embedded, and requires false for every one of them.
     */
    @Test
    public void translationRequiredReturnsFalseForRussianFareRules() {
        // A full rule table: Latin codes such as SOJ, DOJ, CT2, RT, EOE, AO, SU, PR01 and the tag
        // letters b and i appear among many Cyrillic words, yet the answer must be false. The
        // closing tags read <\/b> and <\/i> at run time, with a backslash before the slash,
        // because the Java literal doubles the backslash.
        Assert.assertFalse(TextUtil.translationRequired("\n                 SOJ  DOJ  CT2   RT CT2+  EOE   ST   AO     \n  Разрешение *     Н    Н    О    Р    Н    О    Р    Р     \n  Перевозчик **    -    -    Д    Д    -    Д    Д    -     \n  Тэриф/УПТ  **    -    -    Д    Д    -    Д    Д    -     \n  Код тарифа **    -    -    Д    Д    -    Д    Д    -     \n    *   Разрешение: Р,А-разр; Н,Б-не разр; О,С-разр с ограничениями; Т,Д-\n            требуется; Ш-только с другими тарифами с оформлением отдельными\n            билетами\n    **  Условия: Д-имеются;  Н-отсутствуют (применяются системные допущения);\n            '-'-не анализируются (применяются системные допущения)\n<b>----- если<\\/b> (Комбинация перевозчиков) \n  Комбинация разрешается с перевозчиком <i>'SU'-ПАО АЭРОФЛОТ<\\/i>.\n<b>и<\\/b>          (Комбинация кодов базовых тарифов/ типов тарифов) \n  Комбинирование <i>разрешается<\\/i> с тарифами с кодом базового тарифа <i>'U-'<\\/i>/<i>'R-'<\\/i>.\n<b>и<\\/b>          (Комбинация условий применения тарифов) \n  Комбинирование <i>разрешается<\\/i> с тарифами, имеющими УПТ номер: <i>PR01<\\/i> из любого\n    тэрифа. При комбинировании применяются наиболее ограничивающие условия.\n  Комбинирование <i>разрешается<\\/i> с тарифами, имеющими УПТ номер: <i>PRR1<\\/i> из любого\n    тэрифа. При комбинировании применяются наиболее ограничивающие условия.\n  Комбинирование <i>разрешается<\\/i> с тарифами, имеющими УПТ номер: <i>PRA1<\\/i> из любого\n    тэрифа. При комбинировании применяются наиболее ограничивающие условия.\n<b>то<\\/b>         (Замкнутая круговая перевозка с 2 тарифными компонентами (RT и CT2))\n  Ограничений нет\n<b>или<\\/b>        (Комбинация End on end) \n\n\n"));
        // Bare tags must give false even though a lone b gives true above, so the letters inside a
        // tag cannot count toward the Latin share the way a bare b does.
        Assert.assertFalse(TextUtil.translationRequired("<b>"));
        // The closing forms with a backslash before the slash must be treated as markup too, not
        // only the plain </b> form.
        Assert.assertFalse(TextUtil.translationRequired("<\\/b>"));
        Assert.assertFalse(TextUtil.translationRequired("<\\/i>"));
        // Punctuation and a newline alone hold zero letters of either alphabet; with nothing to
        // weigh, the expected false fixes the outcome for a string with no letters.
        Assert.assertFalse(TextUtil.translationRequired("*"));
        Assert.assertFalse(TextUtil.translationRequired(";"));
        Assert.assertFalse(TextUtil.translationRequired(","));
        Assert.assertFalse(TextUtil.translationRequired("'"));
        Assert.assertFalse(TextUtil.translationRequired("+"));
        Assert.assertFalse(TextUtil.translationRequired("/"));
        Assert.assertFalse(TextUtil.translationRequired("\n"));
        Assert.assertFalse(TextUtil.translationRequired("("));
        Assert.assertFalse(TextUtil.translationRequired(")"));
        // Plain Russian headings with parentheses and no Latin letters at all.
        Assert.assertFalse(TextUtil.translationRequired("Надбавки (скидки) к тарифу"));
        Assert.assertFalse(TextUtil.translationRequired("Сборы при расторжении (изменении условий) договора перевозки"));
        // Multi-line blocks from here mix Cyrillic prose with tags, digits and quoted codes; in
        // each one Cyrillic letters clearly outnumber Latin ones, so each must stay false.
        Assert.assertFalse(TextUtil.translationRequired("\n<b>-----<\\/b> \n Название УПТ - <i>НЕВОЗВРАТНЫЕ ТАРИФЫ<\\/i>\n Данные тарифы применяются для экономического класса обслуживания.\n\n"));
        Assert.assertFalse(TextUtil.translationRequired("\n<b>-----<\\/b> \n тариф применяется для '<i>ААА<\\/i>'-ВЗРОСЛЫЙ ПАССАЖИР.\n<b>или<\\/b> \n тариф применяется для '<i>РБГ<\\/i>'-РЕБЕНОК СОПРОВОЖДАЕМЫЙ С ПРЕДОСТАВЛЕНИЕМ МЕСТА от\n <i>2<\\/i> до <i>12<\\/i> лет.\n<b>или<\\/b> \n тариф применяется для '<i>РВГ<\\/i>'-МЛАДЕНЕЦ С ПРЕДОСТАВЛЕН МЕСТА ПО ПРОСЬБЕ\n РОДИТЕЛЕЙ А ТАКЖЕ 2 3 И Т Д МЛАДЕНЕЦ от <i>0<\\/i> до <i>2<\\/i> лет.\n\n"));
        Assert.assertFalse(TextUtil.translationRequired("\n<b>-----<\\/b> \n Бронирование разрешается.\n Открытая дата не разрешена ни на каких участках маршрута перевозки (ни на\n каких участках ценовой единицы).\n Оформление билета на подсадку и лист ожидания разрешается.\n Оформление билета производится не позднее чем через <i>24<\\/i> час после бронирования\n .\n\n"));
        Assert.assertFalse(TextUtil.translationRequired("\n<b>-----<\\/b> \n Остановки не разрешены.\n Надбавка1: бесплатно.\n\n"));
        // Contains whole Latin words such as End on end and end-on-end, plus codes OJ, SOJ, DOJ,
        // RT, CT2 and OW, but these remain a small share beside the Cyrillic prose.
        Assert.assertFalse(TextUtil.translationRequired("\n<b>-----<\\/b> (Незамкнутая круговая перевозка (OJ)) \n Комбинирование тарифа для построения незамкнутой круговой перевозки \n<i> разрешается<\\/i>.\n Разрешается комбинирование только с тарифами публикующего перевозчика.\n Тариф может комбинироваться для построения незамкнутой круговой перевозки с\n открытым или с наземным участком (SOJ) или с открытым и с наземным участком\n (DOJ).\n Количество тарифных компонентов не ограничено.\n количество остановок в пунктах пересадки между тарифными компонентами не\n ограничено.\n\n<b>-----<\\/b> (Замкнутая круговая перевозка с 2 тарифными компонентами (RT и CT2))\n комбинирование тарифа для построения замкнутой круговой перевозки с двумя\n тарифными компонентами <i>разрешается<\\/i>.\n разрешается комбинирование только с тарифами публикующего перевозчика.\n Тариф может комбинироваться для построения перевозки туда-обратно (RT) или\n замкнутой круговой перевозки с 2 тарифными компонентами (CT2).\n\n<b>-----<\\/b> (Замкнутая круговая перевозка с более чем 2 тарифными компонентами\n (CT2+)) \n Комбинирование тарифа для построения замкнутой круговой перевозки с более чем\n двумя тарифными компонентами <i>разрешается<\\/i>.\n Разрешается комбинирование только с тарифами публикующего перевозчика.\n количество тарифных компонентов не ограничено.\n Количество пунктов построения не ограничено.\n Количество остановок в пунктах пересадки между тарифными компонентами не\n ограничено.\n\n<b>-----<\\/b> (Комбинация End on end) \n Комбинация end-on-end <i>разрешается<\\/i>.\n Разрешается комбинация end-on-end только с тарифами публикующего перевозчика.\n\n<b>-----<\\/b> (Стыковочные тарифы) \n построение сквозного тарифа с использованием стыковочного тарифа <i>разрешается<\\/i>.\n построение сквозного тарифа разрешается только со стыковочным тарифом\n публикующего перевозчика.\n построение сквозного тарифа разрешается со стыковочным тарифом <i>OW<\\/i> или <i>RT<\\/i>.\n\n"));
        // Long upper-case Cyrillic passages, the Latin code SA and amounts like 4000.00 must all
        // be handled the same way, giving false.
        Assert.assertFalse(TextUtil.translationRequired("\n<b>-----<\\/b> (Сборы при добровольном изменении условий договора перевозки) \n <i>добровольное<\\/i> изменение условий договора перевозки запрещается в случае\n изменения маршрута/переоформления на более раннюю(ее)\n дату(время)/переоформления на более позднюю(ее) дату(время).\n<b>или<\\/b> (Сборы при добровольном изменении условий договора перевозки) \n <i>ДОБРОВОЛЬНОЕ<\\/i> ИЗМЕНЕНИЕ УСЛОВИЙ ДОГОВОРА ПЕРЕВОЗКИ РАЗРЕШАЕТСЯ В СЛУЧАЕ\n ИЗМЕНЕНИЯ ФИО ДО ОТПРАВЛЕНИЯ ВОЗДУШНОГО СУДНА.\n ВЗИМАЕТСЯ СБОР В РАЗМЕРЕ <i>4000.00 РУБ<\\/i>.\n ПРИМЕЧАНИЕ:\n<i> ВЗИМАЕТСЯ СБОР SA В РАЗМЕРЕ 4000.00 РУБ. ДАННЫЙ\n СБОР ВЗИМАЕТСЯ ЗА ОПЕРАЦИЮ БЛ И ПРИМЕНЯЕТСЯ ВСЕМ\n КАТЕГОРИЯМ ПАССАЖИРОВ<\\/i>\n<b>или<\\/b> (Сборы при вынужденном изменении условий договора перевозки) \n <i>вынужденное<\\/i> изменение условий договора перевозки разрешается.\n <i>сбор не взимается<\\/i>.\n<b>или<\\/b> (Сборы при добровольном возврате) \n <i>добровольный<\\/i> возврат запрещается.\n<b>или<\\/b> (Сборы при вынужденном возврате) \n <i>вынужденный<\\/i> возврат разрешается.\n <i>сбор не взимается<\\/i>.\n\n"));
        Assert.assertFalse(TextUtil.translationRequired("\n<b>-----<\\/b> \n первоначальный и переоформленный билет должен содержать текст<i> \"ВОЗВРАТ И\n ИЗМЕНЕНИЯ ДАТЫ И МАРШРУТА ЗАПРЕЩЕНЫ, БАГАЖ В САЛОН ПЛАТНО,КРОМЕ ЖЕН.СУМКИ,\n ПОРТФЕЛЯ,ВЕРХ.ОДЕЖД\"<\\/i> в графе разрешается/запрещается.\n\n"));
        Assert.assertFalse(TextUtil.translationRequired("\n<b>-----<\\/b> \n Применение скидки разрешается для пассажира '<i>РМГ<\\/i>'-'МЛАДЕНЕЦ БЕЗ\n ПРЕДОСТАВЛЕНИЯ МЕСТА' от <i>0<\\/i> до <i>2<\\/i> лет.\n Скидка <i>100.00<\\/i> процентов от примененного тарифа.\n<b>или<\\/b> \n Применение скидки разрешается для пассажира '<i>РБГ<\\/i>'-'РЕБЕНОК СОПРОВОЖДАЕМЫЙ С\n ПРЕДОСТАВЛЕНИЕМ МЕСТА' от <i>2<\\/i> до <i>12<\\/i> лет.\n Скидка <i>0.00<\\/i> процентов от примененного тарифа.\n<b>или<\\/b> \n Применение скидки разрешается для пассажира '<i>РВГ<\\/i>'-'МЛАДЕНЕЦ С ПРЕДОСТАВЛЕН\n МЕСТА ПО ПРОСЬБЕ РОДИТЕЛЕЙ А ТАКЖЕ 2 3 И Т Д МЛАДЕНЕЦ' от <i>0<\\/i> до <i>2<\\/i> лет.\n Скидка <i>0.00<\\/i> процентов от примененного тарифа.\n\n"));
        Assert.assertFalse(TextUtil.translationRequired("\n<b>-----<\\/b> \n ПРИМЕЧАНИЕ:\n<i> НЕ РАЗРЕШАЕТСЯ.<\\/i>\n\n"));
        // From here the text uses the ↵ character in place of newlines, and unescaped </b> closing
        // tags, the second text form these tests cover; both must leave the result false.
        Assert.assertFalse(TextUtil.translationRequired("↵<b>-----</b>      ↵  Остановки не разрешены.↵  Надбавка1: бесплатно.↵↵"));
        // Holds the phrase SU CARRIER PROMO-ECONOMY FARES and the codes RT and OW: about thirty
        // Latin letters outside the tags against hundreds of Cyrillic ones, still well under the
        // cut-off found above.
        Assert.assertFalse(TextUtil.translationRequired("↵<b>-----</b>      ↵  Название УПТ - <i>SU CARRIER PROMO-ECONOMY FARES</i>↵  Данные тарифы применяются <i>в пределах</i> <i>РОССИЯ (В ЕВРОПЕ)</i>.↵  Данные тарифы применяются для экономического класса обслуживания.↵  Данное УПТ регулирует тарифы <i>RT</i>.↵  Тарифы регулируемые данным УПТ могут комбинироваться для построения типов↵  перевозки в одну сторону (OW).↵  Ограничение на международные перевозки: авиакомпания ограничивает количество↵  пассажиров на всех рейсах для которых применимы тарифы по данному УПТ. Кроме↵  того, некоторые тарифы могут быть неприменимы на некоторых рейсах.↵↵"));
        // Empty and whitespace-only input: no letters at all, expected false, the same answer as
        // null.
        Assert.assertFalse(TextUtil.translationRequired(""));
        Assert.assertFalse(TextUtil.translationRequired(" "));
        Assert.assertFalse(TextUtil.translationRequired(":"));
        // Each digit alone must be false; digits are neither Latin nor Cyrillic letters and must
        // not push a string toward translation.
        Assert.assertFalse(TextUtil.translationRequired("0"));
        Assert.assertFalse(TextUtil.translationRequired("1"));
        Assert.assertFalse(TextUtil.translationRequired("2"));
        Assert.assertFalse(TextUtil.translationRequired("3"));
        Assert.assertFalse(TextUtil.translationRequired("4"));
        Assert.assertFalse(TextUtil.translationRequired("5"));
        Assert.assertFalse(TextUtil.translationRequired("6"));
        Assert.assertFalse(TextUtil.translationRequired("7"));
        Assert.assertFalse(TextUtil.translationRequired("8"));
        Assert.assertFalse(TextUtil.translationRequired("9"));
        Assert.assertFalse(TextUtil.translationRequired("."));
        // The ↵ mark alone, and the tag-only strings after it, leave nothing to translate once
        // markup and separators are set aside.
        Assert.assertFalse(TextUtil.translationRequired("↵"));
        Assert.assertFalse(TextUtil.translationRequired("<b>"));
        Assert.assertFalse(TextUtil.translationRequired("<b>-----</b>"));
        Assert.assertFalse(TextUtil.translationRequired("↵<b>-----</b>      ↵  "));
        // Latin appears only as the carrier code SU inside <i> tags; the numbers 3000 and 4999 add
        // digits, not letters.
        Assert.assertFalse(TextUtil.translationRequired("↵<b>-----</b>      ↵  Перевозка на тарифном компоненте не должна выполняться на <i>SU</i> с <i>3000</i> по <i>4999</i>.↵<b>и</b>          ↵  Перевозка на тарифном компоненте должна выполняться на любой номер рейса <i>SU</i>.↵↵"));
        Assert.assertFalse(TextUtil.translationRequired("↵<b>-----</b>      ↵  <i>ОТПРАВЛЕНИЕ ИЗ ПУНКТА ПОСЛЕДНЕЙ ОСТАНОВКИ</i> МОЖЕТ БЫТЬ <i>НЕ ПОЗДНЕЕ</i>, ЧЕМ ЧЕРЕЗ <i>30↵    СУТ</i> ПОСЛЕ <i>ОТПРАВЛЕНИЯ ИЗ ПУНКТА НАЧАЛА ПЕРЕВОЗКИ</i>.↵↵"));
        Assert.assertFalse(TextUtil.translationRequired("↵<b>-----</b>      ↵  Остановки не разрешены.↵  Надбавка1: бесплатно.↵↵"));
        // A fully upper-case Cyrillic block with only digits inside the tags: there are no Latin
        // letters outside the markup, so the answer is false.
        Assert.assertFalse(TextUtil.translationRequired("↵<b>-----</b>      ↵  МАКСИМУМ <i>2</i> ТРАНСФЕР(ОВ) РАЗРЕШАЮТСЯ - ПО <i>1</i> В КАЖДОМ НАПРАВЛЕНИИ.↵  НАЗЕМНЫЕ УЧАСТКИ, СМЕЖНЫЕ С ПУНКТОМ ПОСТРОЕНИЯ ТАРИФА, НЕ РАЗРЕШАЮТСЯ.↵    НАЗЕМНЫЕ УЧАСТКИ ВНУТРИ ТАРИФНОГО КОМПОНЕНТА НЕ РАЗРЕШАЮТСЯ.↵  ПРИМЕЧАНИЕ:↵<i>ПЕРЕСАДКА РАЗРЕШАЕТСЯ ТОЛЬКО В ПРЕДЕЛАХ МАРШРУТА, СВЯЗАННОГО С ЭТИМ ТАРИФОМ</i>↵↵"));
        // The longest case: repeated blocks with tags, amounts such as 0.00 and 1500.00, and Latin
        // tokens EUR, MCO, MPD, SKY TEAM and 'Q'. The Cyrillic prose still dominates, so the
        // answer must be false.
        Assert.assertFalse(TextUtil.translationRequired("↵<b>-----</b>      ↵<i>ИНФОРМАЦИОННАЯ КАТЕГОРИЯ. НЕ ОКАЗЫВАЕТ ВЛИЯНИЯ НА АВТОМАТИЧЕСКУЮ ОЦЕНКУ</i>↵  ПРИМЕЧАНИЕ:↵<i>ДЕЙСТВИТЕЛЬНО С 01 ИЮНЯ 2008 ГОДА. ЕСЛИ ПАССАЖИР ДОБРОВОЛЬНО ПРОСИТ ПОМЕНЯТЬ↵ЭЛЕКТРОННЫЙ БИЛЕТ НА БУМАЖНЫЙ, ВЗИМАЕТСЯ ДОПЛАТА В РАЗМЕРЕ EUR 10.00 ЗА БИЛЕТ.↵ДОПЛАТА ОФОРМЛЯЕТСЯ НА MCO/MPD И РАССЧИТЫВАЕТСЯ ПО СТАВКЕ, ДЕЙСТВУЮЩЕЙ НА МОМЕНТЗАМЕНЫ ЭЛЕКТРОННОГО БИЛЕТА НА БУМАЖНЫЙ. ДОПЛАТА ЗА БУМАЖНЫЙ БИЛЕТ ВОЗВРАТУ НЕ↵ПОДЛЕЖИТ.</i>↵↵<b>----- если</b> ↵  дополнительные ограничения для '<i>РМГ</i>'-МЛАДЕНЕЦ БЕЗ ПРЕДОСТАВЛЕНИЯ МЕСТА:↵  младше <i>2</i> лет.↵<b>то</b>         ↵    Даты продажи с 01.11.2013 00:00:00↵  применяется <i>надбавка</i> <i>'Q'-РАЗНОЕ ДРУГОЕ</i> для↵    <i>взрослых пассажиров</i>: без дополнительных ограничений;↵    <i>детей</i>: без дополнительных ограничений;↵    <i>младенцев</i>: без дополнительных ограничений;↵  в размере <i>0.00 ЕВР</i> <i>за тарифный компонент</i>.↵↵<b>----- если</b> ↵  дополнительные ограничения для '<i>SKY</i>'-ПАССАЖИР НА РЕЙСАХ ПЕРЕВОЗЧИКОВ ЧЛЕНОВ↵  АЛЬЯНСА SKY TEAM.↵<b>то</b>         ↵    Даты продажи с 01.11.2013 00:00:00↵  применяется <i>надбавка</i> <i>'Q'-РАЗНОЕ ДРУГОЕ</i> для↵    <i>взрослых пассажиров</i>: без дополнительных ограничений;↵    <i>детей</i>: без дополнительных ограничений;↵    <i>младенцев</i>: без дополнительных ограничений;↵  в размере <i>0.00 ЕВР</i> <i>за тарифный компонент</i>.↵↵<b>----- если</b> ↵  Билет должен быть оформлен с расчетным кодом публикующего перевозчика.↵<b>то</b>         ↵  применяется <i>надбавка</i> <i>'Q'-РАЗНОЕ ДРУГОЕ</i> для↵    <i>взрослых пассажиров</i>: без дополнительных ограничений;↵    <i>детей</i>: без дополнительных ограничений;↵    <i>младенцев</i>: без дополнительных ограничений;↵  в размере <i>0.00 ЕВР</i> <i>за тарифный компонент</i>.↵↵<b>-----</b>      ↵  ПРИМЕНЯЕТСЯ <i>НАДБАВКА</i> <i>'Т'-ТОПЛИВНЫЙ СБОР</i> ДЛЯ↵    <i>ВЗРОСЛЫХ ПАССАЖИРОВ</i>: БЕЗ ДОПОЛНИТЕЛЬНЫХ ОГРАНИЧЕНИЙ;↵    <i>ДЕТЕЙ</i>: БЕЗ ДОПОЛНИТЕЛЬНЫХ ОГРАНИЧЕНИЙ;↵    <i>МЛАДЕНЦЕВ</i>: БЕЗ ДОПОЛНИТЕЛЬНЫХ ОГРАНИЧЕНИЙ;↵  В РАЗМЕРЕ <i>1500.00 РУБ</i> <i>ЗА КАЖДЫЙ КУПОН</i>.↵  НАДБАВКИ (СКИДКИ) ПРИМЕНЯЮТСЯ В ↵     <i>'РФ'</i> (РОССИЙСКАЯ ФЕДЕРАЦИЯ)↵    .↵↵"));
    }

    /**
     * Checks clean on single tokens: each one must be removed entirely, so the result is the empty
     * string rather than a space or line break.
     */
    @Test
    public void cleanRemovesIrrelevantCharacters() {
        // The ↵ mark is dropped outright, not turned into a newline or a space.
        Assert.assertEquals("", TextUtil.clean("↵"));
        // The opening and closing forms of both b and i tags must vanish; only the plain slash
        // form is exercised here.
        Assert.assertEquals("", TextUtil.clean("<b>"));
        Assert.assertEquals("", TextUtil.clean("</b>"));
        Assert.assertEquals("", TextUtil.clean("<i>"));
        Assert.assertEquals("", TextUtil.clean("</i>"));
        // A lone hyphen also cleans to the empty string, just like the tags.
        Assert.assertEquals("", TextUtil.clean("-"));
    }

    /**
     * Fixes only how split handles null text.
     */
    @Test
    public void splitAcceptsNull() {
        // With null text and both flags set to true, split must return null rather than an empty
        // result or an exception. The pattern [,\s]+ treats any run of commas and whitespace as a
        // single separator.
        Assert.assertNull(TextUtil.split(null, "[,\\s]+", true, true));
    }
}
