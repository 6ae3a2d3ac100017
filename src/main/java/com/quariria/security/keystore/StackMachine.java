/*
 * Runs one instruction per call to execute on an operand stack held in five parallel typed arrays
 * that share a single index, stackTop. Slots 9 to 15 of those same arrays act as local variables:
 * the constructors fill some of them, and opcodes read, store or copy the rest. Callers pass
 * inputs through public fields such as intOperand, entryValue and longValue before the opcode that
 * reads them. They read outputs from flag, objectResult and longResult afterwards. Opcode 2 drops
 * a block of slots and marks where it starts; opcodes 3, 16 and 34 then walk that block upward,
 * one slot per call, in the order the values were pushed.
 */
package com.quariria.security.keystore;

/**
 * Interpreter for a small stack machine. Slots 9 to 15 of the stacks hold
 * the values passed to the constructor and other locals.
 */
public class StackMachine {

    /**
     * All five arrays are indexed by the one stackTop, so a slot number names the same position in
     * each. Each opcode writes only the array for the type it handles, and leaves that slot's
     * entries in the other arrays as they were. Operand slots and local slots share these arrays,
     * so a push that reaches index 9 or above lands on a local.
     */
    private final int[] intStack = new int[16];
    private final long[] longStack = new long[16];
    private final float[] floatStack = new float[16];
    private final double[] doubleStack = new double[16];
    private final Object[] objectStack = new Object[16];

    /**
     * Input read by opcode 2 as the number of slots to drop, and by opcode 11 as an int to push.
     * Set it before calling execute with either opcode.
     */
    public int intOperand;

    /**
     * Input pushed as an object by opcode 4, and by opcode 29 as the only value left after that
     * opcode empties the stack.
     */
    public Object entryValue;

    /**
     * Output written by opcode 3, which reads at readPointer, and by opcode 7, which reads the top
     * slot.
     */
    public Object objectResult;
    /**
     * Output written only by opcode 34, from the long slot at readPointer.
     */
    public long longResult;
    public float floatResult;
    public double doubleResult;

    /**
     * Input pushed onto the long array by opcode 33. A long uses one slot here, like every other
     * value.
     */
    public long longValue;
    public float floatValue;
    public double doubleValue;

    /**
     * Condition output. Opcodes 5 and 18 set 0 for a null or zero value and 1 otherwise. Opcodes
     * 31 and 21 invert that. Opcode 44 sets 0 when two references are the same object. Opcodes 16,
     * 24 and 63 copy an int unchanged, so after them flag can hold any int value.
     */
    public int flag;

    /**
     * Index of the next free slot. A push writes at stackTop and then increments it; a pop
     * decrements it first and then reads.
     */
    private int stackTop;
    /**
     * Starts at -1 and is set only by opcode 2. Calling opcode 3, 16 or 34 before any opcode 2
     * indexes -1 and throws ArrayIndexOutOfBoundsException.
     */
    private int readPointer;

    /**
     * Fills object locals 9 to 12 in argument order. Locals that a shorter constructor does not
     * set stay null, so on such an instance opcodes such as 90 or 170 push null for them.
     */
    public StackMachine(Object v0, Object v1, Object v2, Object v3) {
        objectStack[9] = v0;
        objectStack[10] = v1;
        objectStack[11] = v2;
        objectStack[12] = v3;
        stackTop = 0;
        readPointer = -1;
    }

    public StackMachine(Object v0, Object v1, Object v2) {
        objectStack[9] = v0;
        objectStack[10] = v1;
        objectStack[11] = v2;
        stackTop = 0;
        readPointer = -1;
    }

    public StackMachine(Object v0, Object v1) {
        objectStack[9] = v0;
        objectStack[10] = v1;
        stackTop = 0;
        readPointer = -1;
    }

    public StackMachine(Object v0) {
        objectStack[9] = v0;
        stackTop = 0;
        readPointer = -1;
    }

    /**
     * Also stores the int argument in int local 13, which opcodes 111, 136 and 188 push. The other
     * constructors leave that slot at 0.
     */
    public StackMachine(Object v0, Object v1, Object v2, Object v3, int v4) {
        objectStack[9] = v0;
        objectStack[10] = v1;
        objectStack[11] = v2;
        objectStack[12] = v3;
        intStack[13] = v4;
        stackTop = 0;
        readPointer = -1;
    }

    /**
     * Executes one instruction. Returns 0 when the opcode was handled,
     * otherwise the opcode itself.
     */
    public int execute(int opcode) {
        // Each case pushes, pops or rewrites slots around stackTop. Most cases leave the stack
        // with a fixed net change in depth, and a caller sequencing opcodes must keep that depth
        // in step.
        switch (opcode) {
            case 1: {
                // Pushes object local 9 (the first constructor argument). The slot's contents stay
                // in place, so the same reference then sits both in the local and on the stack.
                objectStack[stackTop++] = objectStack[9];
                break;
            }

            case 2: {
                // Drops intOperand slots in one step and marks the first dropped slot for reading.
                // For example, with stackTop 5 and intOperand 3, both stackTop and readPointer
                // become 2, and slots 2, 3 and 4 can then be read in that order. The dropped slots
                // are not cleared here.
                stackTop -= intOperand;
                readPointer = stackTop;
                break;
            }

            case 3: {
                // Reads the marked block one object at a time and advances readPointer. Each slot
                // is nulled after it is read, so that reference is no longer held by the stack.
                objectResult = objectStack[readPointer];
                objectStack[readPointer++] = null;
                break;
            }

            case 4: {
                objectStack[stackTop++] = entryValue;
                break;
            }

            case 5: {
                stackTop--;
                // Pops an object and tests it for null. For example, popping a String sets flag to
                // 1, and popping null sets it to 0. The slot is cleared either way.
                flag = objectStack[stackTop] == null ? 0 : 1;
                objectStack[stackTop] = null;
                break;
            }

            case 6: {
                objectStack[stackTop++] = objectStack[9];
                objectStack[stackTop++] = objectStack[9];
                break;
            }

            case 7: {
                // Takes the top object into objectResult and nulls its slot, but leaves stackTop
                // as it was. The emptied slot therefore still counts as part of the stack until a
                // later opcode pops it.
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            }

            case 8: {
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            }

            case 9: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            }

            case 10: {
                break;
            }

            case 11: {
                intStack[stackTop++] = intOperand;
                break;
            }

            case 12: {
                intStack[stackTop++] = 77;
                break;
            }

            case 13: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // On the left side, stackTop++ is evaluated before the right side. The copy
                // therefore lands one above the sum and reads the sum at the new stackTop - 2. For
                // example, [5, 7] becomes [12, 12].
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 14: {
                intStack[stackTop++] = 128;
                break;
            }

            case 15: {
                stackTop--;
                // Java's % takes the sign of the dividend. For example, [-7, 2] leaves -1 and [7,
                // 2] leaves 1. A zero divisor throws ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            }

            case 16: {
                // Reads an int from the block marked by opcode 2 into flag and advances
                // readPointer. Unlike opcode 3, it leaves the slot's value in place.
                flag = intStack[readPointer++];
                break;
            }

            case 17: {
                intStack[stackTop++] = 2;
                break;
            }

            case 18: {
                stackTop--;
                // Pops an int and reduces it to 0 or 1. Any nonzero value, negative ones included,
                // gives 1; for example, -4 gives 1.
                flag = intStack[stackTop] == 0 ? 0 : 1;
                break;
            }

            case 19: {
                intStack[stackTop++] = 63;
                break;
            }

            case 20: {
                stackTop--;
                // Adds the top two ints, duplicates the sum and pushes 128. For example, [5, 7]
                // becomes [12, 12, 128], which leaves the sum ready for a following opcode that
                // takes a remainder.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                break;
            }

            case 21: {
                stackTop--;
                // Inverse of opcode 18: a popped 0 gives flag 1, and any other value gives 0.
                flag = intStack[stackTop] != 0 ? 0 : 1;
                break;
            }

            case 22: {
                objectStack[stackTop++] = null;
                break;
            }

            case 23: {
                stackTop--;
                objectStack[stackTop] = null;
                break;
            }

            case 24: {
                // Pops an int into flag as it is, with no reduction to 0 or 1.
                flag = intStack[--stackTop];
                break;
            }

            case 25: {
                intStack[stackTop++] = 90;
                break;
            }

            case 26: {
                intStack[stackTop++] = 17;
                break;
            }

            case 27: {
                intStack[stackTop++] = 0;
                break;
            }

            case 28: {
                intStack[stackTop++] = 1;
                break;
            }

            case 29: {
                // Clears only the object array, from the top slot down to slot 0, so the stack
                // keeps no references. Int and long entries stay behind, but resetting stackTop to
                // 0 leaves them outside the stack. On an empty stack the loop does not run.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 0;
                objectStack[stackTop++] = entryValue;
                break;
            }

            case 30: {
                objectStack[stackTop++] = objectStack[9];
                objectStack[stackTop++] = objectStack[10];
                break;
            }

            case 31: {
                stackTop--;
                // Inverse of opcode 5: flag is 0 when the popped object is non-null and 1 when it
                // is null.
                flag = objectStack[stackTop] != null ? 0 : 1;
                objectStack[stackTop] = null;
                break;
            }

            case 32: {
                objectStack[stackTop++] = objectStack[10];
                break;
            }

            case 33: {
                longStack[stackTop++] = longValue;
                break;
            }

            case 34: {
                // Reads a long from the block marked by opcode 2 and advances readPointer. This
                // shares readPointer with opcodes 3 and 16, so mixed reads move through one
                // sequence of slots.
                longResult = longStack[readPointer++];
                break;
            }

            case 35: {
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            }

            case 36: {
                intStack[stackTop++] = 35;
                break;
            }

            case 37: {
                stackTop--;
                // Int addition wraps on overflow. For example, Integer.MAX_VALUE plus 1 leaves
                // Integer.MIN_VALUE.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 38: {
                // Duplicates the top int, using the same evaluation order as in opcode 13: the
                // write goes to the old stackTop and the read comes from the slot below it.
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 39: {
                intStack[stackTop++] = 128;
                stackTop--;
                // Leaves the top int modulo 128, which ranges from -127 to 127 and keeps the sign
                // of the input. For example, 300 becomes 44 and -300 becomes -44.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            }

            case 40: {
                intStack[stackTop++] = 2;
                stackTop--;
                // Leaves the top int modulo 2: -1 for odd negatives, 1 for odd positives and 0 for
                // evens. For example, -7 becomes -1.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            }

            case 41: {
                intStack[stackTop++] = 39;
                break;
            }

            case 42: {
                // Keeps the original and places its remainder by 128 above it. For example, [200]
                // becomes [200, 72].
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            }

            case 43: {
                objectStack[stackTop++] = null;
                objectStack[stackTop++] = objectStack[9];
                break;
            }

            case 44: {
                stackTop -= 2;
                // Pops two objects and compares them with ==, not equals. Two distinct but equal
                // strings give 1; the same reference, or two nulls, gives 0.
                flag = objectStack[stackTop] == objectStack[stackTop + 1] ? 0 : 1;
                objectStack[stackTop] = null;
                objectStack[stackTop + 1] = null;
                break;
            }

            case 45: {
                // Duplicates the top object: the new slot receives the reference one below the new
                // stackTop.
                objectStack[stackTop++] = objectStack[stackTop - 2];
                break;
            }

            case 46: {
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                // Pushes 2 and 2 and then reduces them to 2 % 2. The net effect is a single pushed
                // 0.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            }

            case 47: {
                intStack[stackTop++] = 9;
                break;
            }

            case 48: {
                intStack[stackTop++] = 97;
                break;
            }

            case 49: {
                intStack[stackTop++] = 41;
                break;
            }

            case 50: {
                // Duplicates the top int and pushes 128 above it. For example, [200] becomes [200,
                // 200, 128], ready for a remainder or similar binary opcode.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                break;
            }

            case 51: {
                intStack[stackTop++] = 45;
                break;
            }

            case 52: {
                intStack[stackTop++] = 11;
                break;
            }

            case 53: {
                intStack[stackTop++] = 73;
                break;
            }

            case 54: {
                intStack[stackTop++] = 59;
                break;
            }

            case 55: {
                stackTop--;
                // Pops an object into local slot 10, replacing the second constructor argument
                // held there. Opcodes 56, 110 and 135 do the same for slots 11, 15 and 14.
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[10] = value;
                break;
            }

            case 56: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[11] = value;
                break;
            }

            case 57: {
                objectStack[stackTop++] = objectStack[11];
                break;
            }

            case 58: {
                intStack[stackTop++] = 65;
                stackTop--;
                // Pushes 65 and adds it to the int below. For example, 10 becomes 75.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 59: {
                intStack[stackTop++] = 4;
                intStack[stackTop++] = 3;
                break;
            }

            case 60: {
                stackTop--;
                // Unsigned right shift, which fills with zeros from the left. Only the low five
                // bits of the count apply, so 33 shifts by 1. For example, [-8, 28] leaves 15.
                intStack[stackTop - 1] = intStack[stackTop - 1] >>> intStack[stackTop];
                break;
            }

            case 61: {
                intStack[stackTop++] = 43;
                break;
            }

            case 62: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[11] = value;
                // Stores the popped object in local 11 and then pushes local 9 into the freed
                // slot, so the depth is unchanged.
                objectStack[stackTop++] = objectStack[9];
                break;
            }

            case 63: {
                // Copies the top int into flag without popping it, unlike opcode 24.
                flag = intStack[stackTop - 1];
                break;
            }

            case 64: {
                intStack[stackTop++] = 35;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 65: {
                intStack[stackTop++] = 5;
                intStack[stackTop++] = 3;
                break;
            }

            case 66: {
                stackTop--;
                // Int division truncates toward zero. For example, [-7, 2] leaves -3. A zero
                // divisor throws ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            }

            case 67: {
                intStack[stackTop++] = 97;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 68: {
                intStack[stackTop++] = 117;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // Adds 117 to the top int and duplicates the result. For example, 3 becomes [120,
                // 120].
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 69: {
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                objectStack[--stackTop] = null;
                break;
            }

            case 70: {
                intStack[stackTop++] = 1;
                break;
            }

            case 71: {
                intStack[stackTop++] = 7;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 72: {
                // Replaces the array in the top slot with its length, in the same slot. For
                // example, an int[4] becomes 4. A non-int[] object throws ClassCastException, and
                // null throws NullPointerException.
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                break;
            }

            case 73: {
                intStack[stackTop++] = 92;
                break;
            }

            case 74: {
                intStack[stackTop++] = 20;
                break;
            }

            case 75: {
                intStack[stackTop++] = 89;
                break;
            }

            case 76: {
                intStack[stackTop++] = 83;
                break;
            }

            case 77: {
                intStack[stackTop++] = 61;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 78: {
                intStack[stackTop++] = 39;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 79: {
                intStack[stackTop++] = 60;
                break;
            }

            case 80: {
                intStack[stackTop++] = 67;
                break;
            }

            case 81: {
                intStack[stackTop++] = 51;
                break;
            }

            case 82: {
                stackTop--;
                // Int local 10 is a different array entry from object local 10, so storing an int
                // here leaves the second constructor argument untouched.
                intStack[10] = intStack[stackTop];
                break;
            }

            case 83: {
                intStack[stackTop++] = 1;
                stackTop--;
                intStack[10] = intStack[stackTop];
                break;
            }

            case 84: {
                // Pushes int local 10, as set by opcode 82 or 83, or 0 if neither has run.
                intStack[stackTop++] = intStack[10];
                break;
            }

            case 85: {
                objectStack[stackTop++] = null;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                break;
            }

            case 86: {
                intStack[stackTop++] = 97;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 87: {
                objectStack[stackTop++] = null;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((int[]) array).length;
                objectStack[--stackTop] = null;
                break;
            }

            case 88: {
                intStack[stackTop++] = 109;
                break;
            }

            case 89: {
                objectStack[stackTop++] = objectStack[12];
                // Pushes object local 12 and then the int 1 one slot above it.
                intStack[stackTop++] = 1;
                break;
            }

            case 90: {
                objectStack[stackTop++] = objectStack[12];
                break;
            }

            case 91: {
                intStack[stackTop++] = 93;
                break;
            }

            case 92: {
                intStack[stackTop++] = 71;
                break;
            }

            case 93: {
                intStack[stackTop++] = 47;
                break;
            }

            case 94: {
                objectStack[stackTop++] = objectStack[10];
                objectStack[stackTop++] = null;
                break;
            }

            case 95: {
                objectStack[stackTop++] = objectStack[stackTop - 2];
                // Duplicates the top object and pops the copy into local 14. The net effect leaves
                // the stack unchanged and local 14 holding the top reference.
                Object value = objectStack[--stackTop];
                objectStack[stackTop] = null;
                objectStack[14] = value;
                break;
            }

            case 96: {
                // Swaps the top two objects and then drops the new top, which removes the object
                // one below the top. For example, [A, B] becomes [B].
                Object temp = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 2] = temp;
                objectStack[--stackTop] = null;
                break;
            }

            case 97: {
                // The first block copies the top object under the second, turning [X, Y] into [Y,
                // X, Y]. The second block swaps the upper two of those, giving [Y, Y, X]. An int 0
                // is then pushed above them.
                int slot = stackTop++;
                Object first = objectStack[slot - 1];
                objectStack[slot - 1] = null;
                objectStack[slot] = first;
                Object second = objectStack[slot - 2];
                objectStack[slot - 2] = null;
                objectStack[slot - 1] = second;
                objectStack[slot - 2] = first;
                Object upper = objectStack[slot];
                objectStack[slot] = null;
                Object lower = objectStack[slot - 1];
                objectStack[slot - 1] = null;
                objectStack[slot] = lower;
                objectStack[slot - 1] = upper;
                intStack[stackTop++] = 0;
                break;
            }

            case 98: {
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                intStack[stackTop - 2] = intStack[stackTop - 1];
                break;
            }

            case 99: {
                // Pops three slots: an Object[] at the base, an int index above it and the value
                // on top. The slots are consumed before the store, so ClassCastException,
                // NullPointerException, ArrayIndexOutOfBoundsException or ArrayStoreException
                // leaves the stack already lowered.
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                break;
            }

            case 100: {
                intStack[stackTop++] = 51;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                // ANDs with 51 and narrows the result to a byte. For example, 255 gives 51, and 4
                // gives 0.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            }

            case 101: {
                intStack[stackTop++] = 29;
                break;
            }

            case 102: {
                // Pops the index and replaces the array below it with the element at that index.
                // Java widens the byte with its sign, so an element with the bit pattern 0xF0
                // loads as -16.
                stackTop--;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) array)[intStack[stackTop]];
                break;
            }

            case 103: {
                // Narrows the top int to its low eight bits with sign. For example, 200 becomes
                // -56 and 100 stays 100.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            }

            case 104: {
                intStack[stackTop++] = 22;
                break;
            }

            case 105: {
                intStack[stackTop++] = 61;
                stackTop--;
                // ANDs the top int with 61. For example, 127 gives 61 and 2 gives 0.
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                break;
            }

            case 106: {
                intStack[stackTop++] = 7;
                break;
            }

            case 107: {
                // Loads the element at fixed index 5 from the byte array on top, replacing the
                // array with that value. Opcodes 123 and 125 do the same with indices 29 and 22.
                intStack[stackTop++] = 5;
                stackTop--;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) array)[intStack[stackTop]];
                break;
            }

            case 108: {
                // Swaps the top two objects and pushes null above them. For example, [A, B]
                // becomes [B, A, null].
                Object temp = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 2] = temp;
                objectStack[stackTop++] = null;
                break;
            }

            case 109: {
                Object temp = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 2] = temp;
                break;
            }

            case 110: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[15] = value;
                break;
            }

            case 111: {
                intStack[stackTop++] = intStack[13];
                objectStack[stackTop++] = objectStack[14];
                objectStack[stackTop++] = objectStack[12];
                break;
            }

            case 112: {
                // Copies the top object under the one below it. For example, [X, Y] becomes [Y, X,
                // Y], growing the stack by one.
                int slot = stackTop++;
                Object first = objectStack[slot - 1];
                objectStack[slot - 1] = null;
                objectStack[slot] = first;
                Object second = objectStack[slot - 2];
                objectStack[slot - 2] = null;
                objectStack[slot - 1] = second;
                objectStack[slot - 2] = first;
                break;
            }

            case 113: {
                // Pushes 0 and then exchanges it with the object below. For example, [O] becomes
                // [0, O].
                intStack[stackTop++] = 0;
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                intStack[stackTop - 2] = intStack[stackTop - 1];
                break;
            }

            case 114: {
                // The same three-slot array store as opcode 99, after which the int 60 is pushed
                // into the slot where the array was.
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                intStack[stackTop++] = 60;
                break;
            }

            case 115: {
                // Byte-array load as in opcode 102. The loaded value is already within byte range,
                // so the second narrowing leaves it as it is.
                stackTop--;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) array)[intStack[stackTop]];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            }

            case 116: {
                // Duplicates the top object and pushes the int 0. For example, [A] becomes [A, A,
                // 0]. Opcode 126 does the same with 1.
                objectStack[stackTop++] = objectStack[stackTop - 2];
                intStack[stackTop++] = 0;
                break;
            }

            case 117: {
                intStack[stackTop++] = 3;
                break;
            }

            case 118: {
                // The same reordering as opcode 97, from [X, Y] to [Y, Y, X], followed by pushing
                // the int 2.
                int slot = stackTop++;
                Object first = objectStack[slot - 1];
                objectStack[slot - 1] = null;
                objectStack[slot] = first;
                Object second = objectStack[slot - 2];
                objectStack[slot - 2] = null;
                objectStack[slot - 1] = second;
                objectStack[slot - 2] = first;
                Object upper = objectStack[slot];
                objectStack[slot] = null;
                Object lower = objectStack[slot - 1];
                objectStack[slot - 1] = null;
                objectStack[slot] = lower;
                objectStack[slot - 1] = upper;
                intStack[stackTop++] = 2;
                break;
            }

            case 119: {
                // Swaps the top two objects and pushes the int 1. For example, [A, B] becomes [B,
                // A, 1].
                Object temp = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 2] = temp;
                intStack[stackTop++] = 1;
                break;
            }

            case 120: {
                // Moves an index int under the value object, as in opcode 98, and then does the
                // opcode 99 store. The stack before this opcode is therefore array, value, index.
                objectStack[stackTop - 1] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                intStack[stackTop - 2] = intStack[stackTop - 1];
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                break;
            }

            case 121: {
                objectStack[stackTop++] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                intStack[stackTop - 2] = intStack[stackTop - 3];
                objectStack[stackTop - 3] = objectStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                objectStack[stackTop - 2] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                break;
            }

            case 122: {
                intStack[stackTop++] = 51;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                break;
            }

            case 123: {
                intStack[stackTop++] = 29;
                stackTop--;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) array)[intStack[stackTop]];
                break;
            }

            case 124: {
                intStack[stackTop++] = 18;
                break;
            }

            case 125: {
                intStack[stackTop++] = 22;
                stackTop--;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) array)[intStack[stackTop]];
                break;
            }

            case 126: {
                objectStack[stackTop++] = objectStack[stackTop - 2];
                intStack[stackTop++] = 1;
                break;
            }

            case 127: {
                // Array store as in opcode 99, after which the object just below the consumed
                // array slot is duplicated into that slot.
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                objectStack[stackTop++] = objectStack[stackTop - 2];
                break;
            }

            case 128: {
                // Copies the top object beneath the two below it. For example, [Z, X, Y] becomes
                // [Y, Z, X, Y].
                int slot = stackTop++;
                Object first = objectStack[slot - 1];
                objectStack[slot - 1] = null;
                objectStack[slot] = first;
                Object second = objectStack[slot - 2];
                objectStack[slot - 2] = null;
                objectStack[slot - 1] = second;
                Object third = objectStack[slot - 3];
                objectStack[slot - 3] = null;
                objectStack[slot - 2] = third;
                objectStack[slot - 3] = first;
                break;
            }

            case 129: {
                // Pushes local 15 and then local 11. Local 15 is null until opcode 110 has stored
                // into it.
                objectStack[stackTop++] = objectStack[15];
                objectStack[stackTop++] = objectStack[11];
                break;
            }

            case 130: {
                // Same reordering as opcode 97, [X, Y] to [Y, Y, X], without pushing an int
                // afterwards.
                int slot = stackTop++;
                Object first = objectStack[slot - 1];
                objectStack[slot - 1] = null;
                objectStack[slot] = first;
                Object second = objectStack[slot - 2];
                objectStack[slot - 2] = null;
                objectStack[slot - 1] = second;
                objectStack[slot - 2] = first;
                Object upper = objectStack[slot];
                objectStack[slot] = null;
                Object lower = objectStack[slot - 1];
                objectStack[slot - 1] = null;
                objectStack[slot] = lower;
                objectStack[slot - 1] = upper;
                break;
            }

            case 131: {
                stackTop--;
                // Bitwise AND of the top two ints. For example, [12, 10] leaves 8.
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                break;
            }

            case 132: {
                // Loads element 29 of the byte array on top and narrows it. Opcode 133 does the
                // same with index 5.
                intStack[stackTop++] = 29;
                stackTop--;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) array)[intStack[stackTop]];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            }

            case 133: {
                intStack[stackTop++] = 5;
                stackTop--;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) array)[intStack[stackTop]];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                break;
            }

            case 134: {
                intStack[stackTop++] = 31;
                break;
            }

            case 135: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[14] = value;
                break;
            }

            case 136: {
                // Pushes int local 13, which only the five-argument constructor sets.
                intStack[stackTop++] = intStack[13];
                break;
            }

            case 137: {
                objectStack[stackTop++] = objectStack[14];
                break;
            }

            case 138: {
                intStack[stackTop++] = 37;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 139: {
                intStack[stackTop++] = 91;
                break;
            }

            case 140: {
                intStack[stackTop++] = 63;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 141: {
                intStack[stackTop++] = 63;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                // Adds 63 and duplicates the result, following the same pattern as opcodes 68 and
                // 201. For example, 1 becomes [64, 64].
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 142: {
                intStack[stackTop++] = 69;
                break;
            }

            case 143: {
                intStack[stackTop++] = 87;
                break;
            }

            case 144: {
                intStack[stackTop++] = 72;
                break;
            }

            case 145: {
                intStack[stackTop++] = 56;
                break;
            }

            case 146: {
                intStack[stackTop++] = 23;
                break;
            }

            case 147: {
                intStack[stackTop++] = 25;
                break;
            }

            case 148: {
                // Pushes -1, the only negative constant any case pushes.
                intStack[stackTop++] = -1;
                break;
            }

            case 149: {
                intStack[stackTop++] = 81;
                break;
            }

            case 150: {
                intStack[stackTop++] = 64;
                break;
            }

            case 151: {
                intStack[stackTop++] = 76;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            }

            case 152: {
                intStack[stackTop++] = 73;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 153: {
                intStack[stackTop++] = 103;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 154: {
                intStack[stackTop++] = 37;
                break;
            }

            case 155: {
                intStack[stackTop++] = 98;
                break;
            }

            case 156: {
                intStack[stackTop++] = 19;
                break;
            }

            case 157: {
                intStack[stackTop++] = 41;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 158: {
                intStack[stackTop++] = 93;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 159: {
                intStack[stackTop++] = 80;
                break;
            }

            case 160: {
                intStack[stackTop++] = 73;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 161: {
                intStack[stackTop++] = 46;
                break;
            }

            case 162: {
                intStack[stackTop++] = 0;
                break;
            }

            case 163: {
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            }

            case 164: {
                // Pushes object locals 10 and 11, in that order. Opcode 170 also pushes local 12
                // after them.
                objectStack[stackTop++] = objectStack[10];
                objectStack[stackTop++] = objectStack[11];
                break;
            }

            case 165: {
                intStack[stackTop++] = 91;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 166: {
                intStack[stackTop++] = 45;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 167: {
                intStack[stackTop++] = 95;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            }

            case 168: {
                intStack[stackTop++] = 75;
                break;
            }

            case 169: {
                intStack[stackTop++] = 12;
                break;
            }

            case 170: {
                objectStack[stackTop++] = objectStack[10];
                objectStack[stackTop++] = objectStack[11];
                objectStack[stackTop++] = objectStack[12];
                break;
            }

            case 171: {
                intStack[stackTop++] = 56;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            }

            case 172: {
                intStack[stackTop++] = 11;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 173: {
                intStack[stackTop++] = 5;
                break;
            }

            case 174: {
                intStack[stackTop++] = 55;
                break;
            }

            case 175: {
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                objectStack[--stackTop] = null;
                break;
            }

            case 176: {
                intStack[stackTop++] = 111;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 177: {
                intStack[stackTop++] = 25;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 178: {
                intStack[stackTop++] = 6;
                break;
            }

            case 179: {
                intStack[stackTop++] = 3;
                break;
            }

            case 180: {
                intStack[stackTop++] = 52;
                break;
            }

            case 181: {
                intStack[stackTop++] = 27;
                break;
            }

            case 182: {
                intStack[stackTop++] = 41;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 183: {
                intStack[stackTop++] = 79;
                break;
            }

            case 184: {
                intStack[stackTop++] = 72;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            }

            case 185: {
                intStack[stackTop++] = 33;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 186: {
                intStack[stackTop++] = 54;
                break;
            }

            case 187: {
                intStack[stackTop++] = 68;
                break;
            }

            case 188: {
                objectStack[stackTop++] = objectStack[12];
                // Pushes object local 12 and then int local 13 one slot above it.
                intStack[stackTop++] = intStack[13];
                break;
            }

            case 189: {
                intStack[stackTop++] = 15;
                // Pushes 15 and then 0, leaving 0 on top.
                intStack[stackTop++] = 0;
                break;
            }

            case 190: {
                intStack[stackTop++] = 81;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 191: {
                intStack[stackTop++] = 95;
                break;
            }

            case 192: {
                intStack[stackTop++] = 121;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 193: {
                intStack[stackTop++] = 69;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;
            }

            case 194: {
                intStack[stackTop++] = 125;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 195: {
                intStack[stackTop++] = 48;
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                break;
            }

            case 196: {
                intStack[stackTop++] = 55;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            case 197: {
                intStack[stackTop++] = 28;
                break;
            }

            case 198: {
                intStack[stackTop++] = 107;
                break;
            }

            case 199: {
                intStack[stackTop++] = 111;
                break;
            }

            case 200: {
                intStack[stackTop++] = 103;
                break;
            }

            case 201: {
                // Adds 9 and duplicates the sum. For example, 3 becomes [12, 12].
                intStack[stackTop++] = 9;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                intStack[stackTop++] = intStack[stackTop - 2];
                break;
            }

            default:
                // Any value the switch does not list comes back unchanged, including negatives and
                // values above 201. Opcode 0 is not listed, so it returns 0 here, which looks the
                // same as a handled opcode.
                return opcode;
        }
        // Reached only by cases that end in break. A case that throws, for example on a bad cast
        // or a zero divisor, ends execute without returning.
        return 0;
    }
}
