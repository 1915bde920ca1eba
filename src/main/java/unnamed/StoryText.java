/*
 * Holds the game's story and item text tables and splits strings into display lines that fit a
 * pixel width. changeString picks one cell of a two-dimensional table and passes it to splitLines,
 * which repeatedly asks findBreakIndex where the next line starts and treats '*' as a forced
 * break. wrapText is a separate wrapper that treats a newline as the break and writes its lines
 * into the shared static subsectionBuffer, advancing the static subsectionCount. The static
 * initialiser fills every table and allocates the 100-slot buffer before any of these methods can
 * run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class StoryText implements Scene {

    int[] choiceIndexes;
    /**
     * cursorPos is created with two elements up front, while choiceIndexes and choiceCounts start
     * as null.
     */
    int[] cursorPos = new int[2];
    int[] choiceCounts;
    int storyStep;
    byte speakerId;

    int timer;
    int sceneIndex;
    int scrollOffset;
    boolean isBattle;
    boolean isFinished;
    String[][] currentLines;

    static String[][][] dialogueTable;
    static String[][] battleTable;
    static String[][] itemDescTable;
    static String[] shopItemNames;
    int lineCount;
    int stateCode;
    byte flagA;
    byte flagB;
    byte actorId;

    byte fontSize = 0;
    int textWidth;
    byte textAlign;
    byte lineHeight = 30;
    byte charHeight = 28;

    /**
     * Shared by wrapText and its callers: subsectionCount is how many leading entries of
     * subsectionBuffer wrapText has filled.
     */
    static int subsectionCount;
    static String[] subsectionBuffer;

    /**
     * Splits table[row][column] into lines of at most width pixels, with '*' as a forced break that
     * is dropped from the output. Any exception, such as a bad index or a null cell, is printed
     * and yields null, so callers must handle a null result.
     */
    static String[] changeString(int row, int column, String table[][], int width) {
        try {
            // Example: a cell "ab*cd" with a width wide enough for both halves returns {"ab",
            // "cd"}.
            return splitLines(table[row][column], MainCanvas.fontLocal, width, '*');
        } catch (Exception e) {
            System.out.println((new StringBuffer("changeString ex = ")).append(e).toString());
        }
        return null;
    }

    /**
     * Width is always measured with MainCanvas.fontLocal. An empty string gives a one-element array
     * holding "". A null string throws.
     */
    static String[] splitLines(String s, Font font, int width, char separator) {
        String lines[] = null;
        // Collects finished lines; the remaining text in s shrinks from the front on each pass.
        Vector vector = new Vector();
        do {
            int j = findBreakIndex(s, MainCanvas.fontLocal, width, separator, false);
            // Zero means the remaining text fits on one line and holds no separator, so it becomes
            // the last line. An empty remainder, as left after a trailing '*', is added as an
            // empty last line.
            if (j == 0) {
                vector.addElement(s);
                lines = new String[vector.size()];
                vector.copyInto(lines);
                vector.removeAllElements();
                break;
            }
            String line;
            // After a separator break, the character before j is the '*' itself, so it is cut off.
            // A width break keeps all j characters.
            if (s.charAt(j - 1) == separator) {
                line = s.substring(0, j - 1);
            } else {
                line = s.substring(0, j);
            }
            vector.addElement(line);
            // The loop always advances, because findBreakIndex never returns a nonzero value below
            // 1, even when a single character is wider than width.
            s = s.substring(j, s.length());
        } while (true);
        return lines;
    }

    /**
     * Returns where the next line starts: just past the first separator, or just before the
     * first character that pushes the running width over width, or 0 when neither happens.
     */
    static int findBreakIndex(String s, Font font, int width, char separator, boolean wordWrap) {
        // k trails idx by one and holds the index of the last character that fit. It starts at 0,
        // so both first-character cases return 1.
        int k = 0;
        int lineWidth = 0;
        for (int idx = 0; idx < s.length(); idx++) {
            if (s.charAt(idx) == separator) {
                // At idx 0 this returns 1. Otherwise k is idx-1, so k+2 is idx+1. Either way the
                // result points just past the separator, and the separator's own width is never
                // counted.
                return idx == 0 ? k + 1 : k + 2;
            }
            lineWidth += font.charWidth(s.charAt(idx));
            // Example: width 20, characters 10 wide, "abcd": after 'a' and 'b' the total is 20 and
            // k is 1; 'c' brings it to 30, so the result is 2 and the line is "ab".
            if (lineWidth > width) {
                // When wordWrap is set, the break moves back from k to the nearest earlier
                // character below '0' (space, most punctuation) or at or above '\200' (all
                // non-ASCII, such as CJK). If none is found, back reaches -1 and k stays
                // unchanged. splitLines always passes false here.
                if (wordWrap) {
                    int back = k;
                    do {
                        if (back < 0) {
                            break;
                        }
                        if (s.charAt(back) < '0' || s.charAt(back) >= '\200') {
                            k = back;
                            break;
                        }
                        back--;
                    } while (true);
                }
                return k + 1;
            }
            k = idx;
        }

        // Reaching the end means the whole string fits, and this also covers the empty string.
        return 0;
    }

    /**
     * Wraps s into subsectionBuffer at pixel width width. A newline forces a break unless the text
     * before it is too wide.
     */
    public static String[] wrapText(String s, Font font, int width)
    {
        // lastEnd holds the previous line's character count and seeds the search for the next
        // break, so each search starts near the likely answer. It is 1 for the first line.
        int lastEnd = 1;
        String remaining = s;
        try
        {
            // A null s throws here; the catch below prints the exception and returns the buffer
            // unchanged.
            while (!remaining.equals(""))
            {
                // An end of 0 (a newline at the front) is kept rather than searched, which stores
                // an empty line; the newline is stripped at the bottom of the loop, so "\n\n"
                // produces a blank line.
                int end = remaining.indexOf("\n");
                // a line up to the newline that is too wide is wrapped by width instead
                if (end > 0 && font.stringWidth(remaining.substring(0, end)) > width)
                {
                    end = -1;
                }
                if (end == -1)
                {
                    // When the rest has fewer characters than the previous line, it is taken whole
                    // without its width being measured.
                    if (lastEnd > remaining.length())
                    {
                        end = remaining.length();
                    } else
                    {
                        // search from the previous line length towards the widest fitting prefix
                        end = lastEnd;
                        // The step grows end when the current prefix fits and shrinks it when the
                        // prefix is too wide, so the search walks toward the last fitting length
                        // from either side.
                        int step = font.stringWidth(remaining.substring(0, end)) > width ? -1 : 1;
                        // If lastEnd equals the remaining length, the search is skipped and the
                        // whole rest becomes the line.
                        if (end < remaining.length())
                        {
                            do
                            {
                                // Stops at the widest prefix that fits: one more character would
                                // exceed width. Example: width 30, characters 10 wide, "abcdefg":
                                // end moves 1, 2, 3 and stops because "abcd" is 40, giving "abc".
                                // The next pass starts at 3 on "defg" and gives "def". Then "g" is
                                // shorter than 3 and is taken whole.
                                if (font.stringWidth(remaining.substring(0, end)) <= width
                                        && font.stringWidth(remaining.substring(0, end + 1)) > width)
                                {
                                    break;
                                }
                                end += step;
                            } while (end != remaining.length());
                        }
                    }
                }
                lastEnd = end;
                // subsectionCount is not reset here, so each call appends after the lines from
                // earlier calls unless the count is cleared beforehand. A 101st line overflows the
                // 100-slot buffer; the resulting exception is caught below, and the lines already
                // stored are kept.
                subsectionCount++;
                subsectionBuffer[subsectionCount - 1] = remaining.substring(0, end);
                if (end == remaining.length())
                {
                    remaining = "";
                    continue;
                }
                remaining = remaining.substring(end);
                // This drops the newline that ended the line. It also drops a newline that
                // directly follows a width break, so that case adds no extra blank line.
                if (remaining.substring(0, 1).equals("\n"))
                {
                    remaining = remaining.substring(1);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends wrapping and is only printed; the lines stored before it stay in
            // the buffer.
            System.out.println((new StringBuffer("getSubsection:")).append(e).toString());
        }
        // The full 100-slot array is returned, with stale or null entries past the filled ones, so
        // subsectionCount tells how many entries are valid.
        return subsectionBuffer;
    }

    static {
        // Indexed as [group][entry][line]. There are seven groups holding different numbers of
        // entries. Entries with no text are empty arrays, and some entries end in an empty string.
        // Each line begins with a speaker name, then a full-width colon, then the speech.
        dialogueTable = (new String[][][]{
                {
                        new String[]{},
                        {
                                "张梁：“ 孙尚香，我黄巾军与你吴国往日无怨近日无仇，为何兴师讨伐。”",
                                "孙尚香：黄巾贼寇,你若投降方可活命，否则死无葬身之地。",
                                "张梁：“好狂妄的口气，就让我看看你有何本事灭我黄巾。",
                                "张梁：“留的的青山在，不怕没柴烧。哈哈哈有本事你来追我”"
                        },
                        {
                                "张宝：“孙尚香！你竟如此猖狂，胆敢攻打我黄巾军”",
                                "孙尚香：“小女子奉我家主公之命前来讨伐，张宝小儿休要啰嗦纳命来”",
                                "张宝：“哼哼，恐怕没那么容易！”",
                                "张宝：“今忍辱于此，来日再战”"
                        },
                        new String[]{},
                        {
                                "张角：“哈哈哈吴国没人了吗？派一个女人前来打仗。真是丢你们吴国人的脸”",
                                "孙尚香：“你个旁门左道的妖士，妖言惑众，今天本姑娘要好好教训教训你”",
                                "张角：“好狂妄的女子，不知三从四德，出来丢人现眼。气煞我也，纳命来。”",
                                ""
                        },
                        {
                                "张梁：“孙尚香你竟如此赶尽杀绝，我大哥已被你杀死，今天我要与你决一死战。”",
                                "孙尚香：“顺应天意，速速投降，绕你不死。”",
                                "张梁：“少废话，今日一战不死不归。”",
                                ""
                        },
                        {
                                "张宝：“你杀我兄弟，灭我黄巾，这下你满意了吧，”",
                                "孙尚香：“张家三兄弟，剩下最后一个你，本姑娘就成全你，送你去见你的兄长。”",
                                "张宝：“哇呀呀呀呀，今日我要与你同归于尽，为我兄弟报仇”",
                                ""
                        }
                },
                {
                        {
                                "孙尚香：“曹贼，今日你气数将尽，还有什么遗言想说？”",
                                "曹操：“休要猖狂，你将要死到临头了还不知道，还敢在此大言不惭。”",
                                "孙尚香：“好大的口气啊，不知是谁要碎尸万段了。哼。”",
                                "曹操：“大胆孙尚香，看我取你性命。”",
                                "曹操：“今日我身体不适，待我回去好生休养，你休要猖狂，择日再战。”"
                        },
                        {
                                "孙尚香：“司马老贼，我军以兵临城下，汝时日无多，还不速速投降。”",
                                "司马懿：“我堂堂魏国大将，岂可降你一女子，真是大言不惭，兵士们将此人拿下。”",
                                "孙尚香：“那就休怪我手下无情了。”",
                                "司马懿：“死不足惜。”"
                        },
                        new String[]{},
                        {
                                "孙尚香：“素闻张文远，文武双全，德才兼备，却辅佐曹操这种小人，甚是可惜啊。”",
                                "张辽：“我家主公对我恩重如山，不计前嫌，收留我，我张文远又岂是背信弃义的小人。”",
                                "孙尚香：“汝再如此固执，那就休怪我无情了。”",
                                "张辽：“无需多言，动手吧。”",
                                "张辽：“拿下此女子，本将重重有赏。”"
                        },
                        {
                                "孙尚香：“曹贼，今日你气数将尽，还有什么遗言想说？”",
                                "曹操：“休要猖狂，你将要死到临头了还不知道，还敢在此大言不惭。”",
                                "孙尚香：“好大的口气啊，不知是谁要碎尸万段了。哼。”",
                                "曹操：“大胆孙尚香，看我取你性命。”",
                                "曹操：“今日我身体不适，待我回去好生休养，你休要猖狂，择日再战。”"
                        }
                },
                {
                        new String[]{},
                        new String[]{},
                        new String[]{},
                        new String[]{},
                        new String[]{},
                        new String[]{},
                        {
                                "关羽：“孙尚香 我蜀国，与你吴国，素来有好，今日为何讨伐”。",
                                "孙尚香：“我乃奉命前来，平素敬重将军，劝你速速投降交城吧。",
                                "关羽：“好一个卸磨杀驴，你吴国，对我蜀不敬，那就休怪我刀下无情了，看刀。”",
                                "关羽：“死不足惜。”"
                        }
                },
                {
                        {
                                "刘备：“当初我诚心与你吴国联合，心存敬意，哪知孙权狼子野心。真枉费我一片用心。”",
                                "孙尚香：“天下统一只是时间问题，此乃天意，并非吴国的过错。”",
                                "刘备：“话已至此，与你再做理论都是白费，看招。”",
                                "刘备：“今日战斗没有任何准备，待我回成都，好好备战，在于你一决雌雄”"
                        },
                        new String[]{},
                        new String[]{},
                        new String[]{},
                        {
                                "刘备：“当初我诚心与你吴国联合，心存敬意，哪知孙权狼子野心。真枉费我一片用心。”",
                                "孙尚香：“天下统一只是时间问题，此乃天意，并非吴国的过错。”",
                                "刘备：“话已至此，与你再做理论都是白费，看招。”",
                                "刘备：“今日战斗没有任何准备，待我回成都，好好备战，在于你一决雌雄”"
                        }
                },
                {
                        new String[]{},
                        {
                                "马超：“大胆孙尚香，居然兴师讨伐我蜀国，难道你就忘了当初是谁救吴国于水火的吗？”",
                                "孙尚香：“陈年往事休要再提，放马过来，与我大战三百合。”",
                                "马超：“如此不知好歹，那我就领教下你的功夫。”",
                                "马超：“死不足惜。”"
                        },
                        new String[]{},
                        new String[]{},
                        {
                                "孙尚香：“姜维，速速交出剑阁绕你不死。”",
                                "姜维：“没想到孙权是如此小人，今日我与你也无话可说，看招吧”",
                                "孙尚香：“果然是痛快之人，那我就给你个痛快。”",
                                "姜维：“死不足惜。”"
                        },
                        {
                                "诸葛亮：“想当年吴蜀大败曹操，何等痛快，如今却也料得如此，可悲。",
                                "孙尚香：“诸葛先生不必如此，吴蜀合为一国岂不更好。”",
                                "诸葛亮：“只怕将来魏国来犯，吴国上下悔之晚矣！”",
                                "孙尚香：“先生所说不无道理，但实乃奉命而来，得罪了。”",
                                "诸葛亮：“死不足惜。”"
                        },
                        {
                                "刘备：“你我夫妻一场居然也会如此结果，难道天要亡蜀吗？”",
                                "孙尚香：“投降吧，那样会少死很多人。”",
                                "刘备：“如今众多兄弟已死，我又有何面目苟活于世，今日我定拼死一战。”",
                                "孙尚香：“好。。好。。。”",
                                "刘备：“死不足惜。”"
                        }
                },
                {
                        {
                                "曹操：“孙将军，若你能辅佐我，我定保你荣华富贵，与我平起平坐，你看如何。”",
                                "孙尚香：“曹贼，你是在向我求饶吗？”",
                                "曹操：“既然孙将军执迷不悟，那我只好与你再战。”",
                                "孙尚香：“再战又如何，我怕你不成，看招。”",
                                "曹操：“此女之如此孔武，真是难以应付。先回洛阳再说。”"
                        },
                        {
                                "张辽：“真是咄咄逼人，难道你非要赶尽杀绝吗？”",
                                "孙尚香：“降服与我，便可留条性命。”",
                                "张辽：“多谢好意，吾岂乃贪生怕死之徒。",
                                "孙尚香：“那就接招吧。”",
                                "张辽：“你奈我何，大丈夫能屈能伸，有本事洛阳来找我。”"
                        },
                        new String[]{}
                },
                {
                        new String[]{},
                        new String[]{},
                        new String[]{},
                        {
                                "张辽：“看来今日一战必是生死之战，我已准备好，放马过来吧”",
                                "孙尚香：“好个大义凌然，若降我，可不死。”",
                                "张辽：“活是魏人，死是魏鬼。看招”",
                                "张辽：“死不足惜。”"
                        },
                        {
                                "司马懿：“如今以穷途末路，我必用尽全力战你。”",
                                "孙尚香：“我看你用全力也是草包，真是笑煞我也。”",
                                "司马懿：“如此嚣张，兄弟们上。”",
                                "司马懿：“死不足惜。”"
                        },
                        {
                                "曹操：“今日以身处绝地，在无后路可退，天要亡魏，可惜我一代枭雄，却落到如此下场。”",
                                "孙尚香：“顺我者昌，逆我者亡。”",
                                "曹操：“你逼我如此，我对你以无话可说放马过来吧。”",
                                "孙尚香：“处绝境而不乱，果然是一代英雄。我就给你个痛快。”",
                                "曹操：“死不足惜。”"
                        }
                }
        });
        // Seven rows of five strings each: a short heading, a long passage, and three further
        // texts, some of which are empty. The table's two-dimensional shape matches changeString's
        // table parameter.
        battleTable = (new String[][]{
                {
                        "黄巾之乱",
                        "东汉末年，皇帝昏庸无道、权贵、宦官直接疯狂剥削压迫，搜刮无度，致使百姓流离失所，民不聊生。此时，张角、张宝、张梁兄弟三人以传道、治病为幌子聚集了大批信徒，打着苍天已死,黄天当立;岁在甲子,天下大吉的旗号掀起了浩浩荡荡的起义运动。黄巾起义在全国十多个州爆发，一时间东汉王朝岌岌可危，朝廷悬赏各路诸侯群起镇压起义运动。",
                        "剿灭黄巾军，杀死张梁、张宝、张角.",
                        "剿灭黄巾军，杀死张梁、张宝、张角.",
                        "剿灭黄巾军，杀死张梁、张宝、张角."
                }, {
                "赤壁之战",
                "曹操基本统一北方后，于建安十三年七月出兵十多万南征荆州，欲一统南北。便率领20多万人马（号称80万）南下。此时孙权已自江东统军攻克夏口，打开了西入荆州的门户，正相机吞并荆、益州，再向北发展；而依附荆州牧刘表的刘备，“三顾茅庐”得诸葛亮为谋士，以其隆中对策，制定先占荆、益，联合孙权，进图中原的策略，并在樊城大练水陆军。曹操军劳师、水土不服、短于水战、战马无粮等弱点，坚定了孙权抗曹决心。孙权不顾主降派张昭等反,周瑜为大都督，程普为副都督，鲁肃为赞军校尉，率3万精锐水兵，与刘备合军共约5万，溯江水而上，进驻夏口，至此史上有名的以少胜多的赤壁之战拉开了序幕。208年的赤壁之战初步奠定了三国鼎立的格局。220年，曹丕废汉献帝，在洛阳称帝建魏，东汉灭亡。此后刘备、孙权先后称帝做王，魏、蜀、吴三国鼎立局面正式形成。",
                "击败蜀吴联军的将领，击败孙权。",
                "曹操率80万大军，趁其立足未稳，与吴军联合作战，击败曹军将领。",
                "曹操率80万大军，趁其立足未稳，与蜀军联合作战，击败曹军将领。"
        }, {
                "夷陵之战",
                "公元222年，吴国（孙权）和蜀汉（刘备）为争夺战略要地荆州八郡而进行的一场战争，也是中国古代战争史上一次著名的积极防御的成功战例。荆州之战，关羽和他义子关平被吴王孙权杀害。刘备不听丞相诸葛亮和赵云的劝告，决定倾全国之力，攻打吴国，为关羽报仇。孙权在几次求和都未果的情况下，只好派出年轻的陆逊为都督，前去阻挡。由此掀开了夷陵之战的序幕。",
                "",
                "吴国背信弃义，杀害我国忠良，站我领地，不惜一切代价要讨回公道，击败陆逊。",
                "如今已与蜀国结仇，这一战无法避免，夺回失地，攻进白帝击败刘备。"
        }, {
                "合肥之战",
                " 合肥之战是东汉末年至三国时期，孙军与曹军以合肥为目标的争夺战。合肥是曹操命刘馥建设的一座东南方重要、繁荣的城市（后再增筑，命为合肥新城），而其主要作用是抵抗敌人的寨垒，所以守备能力对曹军极为重要；而东吴若要北伐，合肥是其中一个障碍点及补给点，所以双方于208年至253年在此地爆发过五次较大型的冲突，不过数次也未有胜负。",
                "趁敌军刚到立足未稳,挫其锐气,攻进孙权大营，击败孙权。",
                "", "杀尽来犯之敌,杀进合肥城,击败张辽。"
        }, {
                "洛阳之战",
                " 赤壁之战后，曹操慌忙逃回都城洛阳，休养生息，准备择日再战。不料吴蜀联军乘赤壁大胜之机，兵分两路，直逼洛阳而来。",
                "", "此处至洛阳，一路之上，艰难险阻，更加曹魏名将重兵把守，将军当心，击败曹操。",
                "曹贼现躲在洛阳，已无处可退，如同笼中之鸟，瓮中之鳖，除掉曹操，兴我大吴。"
        }, {
                "成都之战",
                " 景元四年（263年）夏，魏“征四方之兵十八万”，分三路进攻蜀国：征西将军邓艾率兵3万多，自狄道向甘松、沓中，进攻驻守在此的姜维；雍州刺史诸葛绪率3万多人马，自祁山向武街、阴平之桥头，切断姜维后路；镇西将军钟会率主力10余万人，分别从斜谷、骆谷、子午谷，进军汉中。",
                "此次出征，消灭蜀国机不可失，击败蜀军将领，活捉姜维。",
                "",
                "刘备已无退路，如今所有大将都困在成都，正是一网打尽的好时机，不要犹豫，速速出征."
        }, {
                "吴外传—袭荆州",
                "公元219年，关羽水淹七军，捉于禁，斩庞德，威震华夏。曹操为解樊城之围，遂致书孙权，劝他袭取荆州。孙权召集众将，拜吕蒙为大都督，总领江东军马，点兵三万，快船八十于艘，率韩当、周泰、蒋钦、朱然、潘璋、徐盛、丁奉等大将藏于船中，选一些精兵扮作商人，皆白衣，摇橹西上，昼夜行进，直抵蜀军烽火台江边。蜀军一时大意，让化装的吴船泊岸避风。二更天，吴军齐出，将守军尽擒，于是吴军长驱直入，悄然到达荆州，里应外合袭取了荆州。",
                "", "",
                "吴国与蜀国联合打败曹操，现在蜀国正在强势，我们要先下手为强，命你前去攻打蜀国。不要手下留情。"
        }
        });
        // Five rows of four "name：description" strings. Rows 2 and 3 are identical, and row 4
        // holds the general text for each slot marked as not equipped.
        itemDescTable = (new String[][]{
                {
                        "蚩尤魂：远古英雄的魂魄，蕴含着未知的力量。",
                        "刑天魂：远古英雄的魂魄，蕴含着未知的力量。",
                        "神农魂：远古英雄的魂魄，蕴含着未知的力量。",
                        "轩辕魂：远古英雄的魂魄，蕴含着未知的力量。"
                }, {
                "毒玉：装备可使敌人减防。",
                "炎玉：装备可使敌人灼伤。",
                "冰玉：装备可使敌人减速。",
                "雷玉：装备可使敌人减攻。"
        }, {
                "定光戒指：命中+5%。",
                "碧玺戒指：重击+5%。",
                "珊瑚戒指：闪避+5%。",
                "龙生戒指：暴击+5%。"
        }, {
                "定光戒指：命中+5%。",
                "碧玺戒指：重击+5%。",
                "珊瑚戒指：闪避+5%。",
                "龙生戒指：暴击+5%。"
        }, {
                "魂魄：远古英雄的魂魄。(未装备)",
                "玉：根据玉的材质可以发挥效果。(未装备)",
                "戒指：可以提升能力的首饰。(未装备)",
                "戒指：可以提升能力的首饰。(未装备)"
        },
        });
        // Twelve entries. The first eight repeat the texts of itemDescTable rows 1 and 2 with a
        // price appended after the description.
        shopItemNames = (new String[]{
                "毒玉：装备可使敌人减防。2000金",
                "炎玉：装备可使敌人灼伤。2000金",
                "冰玉：装备可使敌人减速。2000金",
                "雷玉：装备可使敌人减攻。2000金",
                "定光戒指：命中+5%。3000金",
                "碧玺戒指：重击+5%。3000金",
                "珊瑚戒指：闪避+5%。3000金",
                "龙生戒指：暴击+5%。3000金",
                "炼器符：锻造装备的必需品。400金",
                "幸运符：提高锻造成功率10%。400金",
                "幸运符：提高锻造成功率30%。700金",
                "幸运符：提高锻造成功率50%。900金"
        });
        // Its fixed size of 100 is the most lines wrapText can store before it stops with an
        // exception.
        subsectionBuffer = new String[100];
    }
}
